// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.model;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A characteristic found on the device, with the access modes (Mode bits ORed) the profile uses
 * it for. The key it is stored under is given for the caller's bookkeeping only.
 */
public class CharacteristicBean {
    private final int mode;
    private final BluetoothGattCharacteristic bgc;

    public CharacteristicBean(int mode, String type, BluetoothGattCharacteristic bgc) {
        this.mode = mode;
        this.bgc = bgc;
    }

    public BluetoothGattCharacteristic getBgc() {
        return bgc;
    }

    /**
     * True when the mode holds the given access mode.
     */
    public boolean hasMode(Mode m) {
        return (mode & m.value()) != 0;
    }

    public enum Mode {
        READ(1),
        WRITE(1 << 1),
        NOTIFY(1 << 2),
        INDICATION(1 << 3);

        private final int value;

        Mode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
