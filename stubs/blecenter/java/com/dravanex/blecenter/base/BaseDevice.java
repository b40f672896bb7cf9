// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.base;

import android.bluetooth.BluetoothAdapter;

/**
 * What every scanned device carries; subclasses fill the fields from the advertisement.
 */
public abstract class BaseDevice {
    protected String bluetoothName;
    protected String mac;
    protected int rssi;
    protected String internalModel;
    protected LibraryDeviceType libDeviceType;

    public String getMac() {
        return mac;
    }

    /**
     * A device is usable when its MAC is a valid Bluetooth address, such as "C4:00:00:00:00:01".
     */
    public boolean checkValid() {
        return BluetoothAdapter.checkBluetoothAddress(mac);
    }
}
