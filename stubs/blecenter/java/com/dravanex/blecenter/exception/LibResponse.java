// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.exception;

/**
 * An outcome with a numeric code and a readable description.
 */
public interface LibResponse {
    int getCode();

    String getDescription();
}
