// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.Arrays;
import java.util.UUID;

public final class CharacteristicUtils {
    /**
     * The Client Characteristic Configuration descriptor that turns notifications on.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private CharacteristicUtils() {
    }

    /**
     * True when the characteristic's 0x2902 descriptor holds the notify or the indicate value.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasEnabled(BluetoothGattCharacteristic characteristic) {
        if (null == characteristic) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (null == descriptor) {
            return false;
        }
        byte[] value = descriptor.getValue();
        return Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                || Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }
}
