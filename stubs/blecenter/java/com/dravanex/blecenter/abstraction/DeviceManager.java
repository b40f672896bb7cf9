// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.abstraction;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleProfileExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A profile's entry point: it keeps one executor per connected MAC and hears the scan through
 * BleOperator.
 */
public abstract class DeviceManager<E extends BleProfileExecutor, D extends BaseDevice> {
    protected Context mContext;
    protected Handler mHandler;
    protected final Map<String, E> mDeviceMap = new ConcurrentHashMap<>();

    public abstract void connect(D device, Operation operation);

    public abstract void onDeviceAppear(int callbackType, ScanResult result);

    public abstract void onStartScan();

    public abstract void onStopScan();
}
