// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.abstraction;

/**
 * Marks a profile's frame decoder.
 */
public interface Decoder {
}
