// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.abstraction;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.opera.BleProfileExecutor;

/**
 * A profile's command flow: it queues requests on its executor and decodes what the device sends.
 */
public abstract class FlowControl<E extends BleProfileExecutor, C extends Decoder, D extends BaseDevice> {
    protected Context mContext;
    protected E mProfileExecutor;
    protected C mDecoder;
    protected D mDevice;

    /**
     * Handles a notification, indication or read result.
     */
    public abstract void decode(BluetoothGattCharacteristic characteristic);

    /**
     * Called by the executor when the link has ended; subclasses drop their session state.
     */
    public void release() {
    }
}
