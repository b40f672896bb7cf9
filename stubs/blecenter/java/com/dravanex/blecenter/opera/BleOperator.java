// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.opera;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.dravanex.blecenter.abstraction.DeviceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the BLE scan and hands every result to each profile manager that registered.
 */
@SuppressLint("MissingPermission")
public final class BleOperator {
    private static final List<DeviceManager<?, ?>> SCAN_LISTENERS = new CopyOnWriteArrayList<>();

    private static final ScanCallback SCAN_CALLBACK = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            for (DeviceManager<?, ?> manager : SCAN_LISTENERS) {
                manager.onDeviceAppear(callbackType, result);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    };

    private BleOperator() {
    }

    public static Context getApplicationCtx(Context context) {
        return null == context ? null : context.getApplicationContext();
    }

    public static void addScanListener(DeviceManager<?, ?> manager) {
        if (!SCAN_LISTENERS.contains(manager)) {
            SCAN_LISTENERS.add(manager);
        }
    }

    /**
     * Starts the LE scan; false when Bluetooth is off or missing.
     */
    public static boolean startScan(Context context) {
        BluetoothLeScanner scanner = scanner(context);
        if (null == scanner) {
            return false;
        }
        for (DeviceManager<?, ?> manager : SCAN_LISTENERS) {
            manager.onStartScan();
        }
        scanner.startScan(SCAN_CALLBACK);
        return true;
    }

    public static void stopScan(Context context) {
        BluetoothLeScanner scanner = scanner(context);
        if (null != scanner) {
            scanner.stopScan(SCAN_CALLBACK);
            for (DeviceManager<?, ?> manager : SCAN_LISTENERS) {
                manager.onStopScan();
            }
        }
    }

    private static BluetoothLeScanner scanner(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return null == manager || null == manager.getAdapter() ? null : manager.getAdapter().getBluetoothLeScanner();
    }
}
