// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.utils;

import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanRecord;
import android.util.SparseArray;

public final class DeviceTypeCheckUtil {
    /**
     * The company identifier this replacement recognises: 0xFFFF, which the Bluetooth SIG keeps
     * for tests.
     */
    private static final int COMPANY_ID = 0xFFFF;

    private DeviceTypeCheckUtil() {
    }

    /**
     * True when the advertisement's first manufacturer-data entry carries the company's id.
     */
    public static boolean isCompany(ScanResult scanResult, String tag) {
        ScanRecord record = null == scanResult ? null : scanResult.getScanRecord();
        SparseArray<byte[]> data = null == record ? null : record.getManufacturerSpecificData();
        boolean company = null != data && data.size() > 0 && data.keyAt(0) == COMPANY_ID;
        if (!company) {
            QNLogger.logD(tag, "not a company device");
        }
        return company;
    }
}
