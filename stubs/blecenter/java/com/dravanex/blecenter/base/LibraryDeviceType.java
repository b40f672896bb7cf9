// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.base;

/**
 * The kinds of device the library tells apart from an advertisement.
 */
public enum LibraryDeviceType {
    NOT_COMPANY,
    WSP_SCALE,
    SIMPLE_WSP_SCALE,
}
