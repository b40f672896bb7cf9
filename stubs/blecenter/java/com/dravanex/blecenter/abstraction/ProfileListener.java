// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.abstraction;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.base.BaseDevice;

/**
 * The link events and GATT callbacks the executor hands to its profile.
 */
public interface ProfileListener {
    void onConnected(BluetoothGatt gatt, BaseDevice device);

    void onDisconnected(BaseDevice device);

    void onConnectFail(BaseDevice device);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onReliableWriteCompleted(BluetoothGatt gatt, int status);

    void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    void onServiceChanged(@NonNull BluetoothGatt gatt);
}
