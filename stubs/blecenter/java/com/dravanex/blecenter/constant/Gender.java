// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.constant;

public enum Gender {
    MALE,
    FEMALE,
}
