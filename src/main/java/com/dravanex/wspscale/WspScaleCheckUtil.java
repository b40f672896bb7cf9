/*
 * Reads a BLE scan result to classify a scale and to pull details out of its advertisement.
 * Classification combines a check for manufacturer data, a company match through
 * DeviceTypeCheckUtil and the advertised service UUIDs. The resulting type then gates model
 * decoding, which formats the first two manufacturer bytes as hex. A third method copies fixed
 * byte positions into a WspScaleDevice. All three read manufacturerSpecificData.valueAt(0), so
 * only the first manufacturer entry is ever considered.
 */
package com.dravanex.wspscale;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.dravanex.blecenter.base.LibraryDeviceType;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.DeviceTypeCheckUtil;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.wspscale.constant.WspScaleUUID;
import com.dravanex.wspscale.model.WspScaleDevice;

import java.util.List;

/**
 * Description :工具类
 */
public final class WspScaleCheckUtil {

    /**
     * 检测设备类型
     */
    public static LibraryDeviceType checkScaleType(ScanResult scanResult) {
        // The result stays NOT_COMPANY unless every nested check below passes.
        LibraryDeviceType libraryDeviceType = LibraryDeviceType.NOT_COMPANY;
        if (null != scanResult) {
            List<ParcelUuid> serviceUuids = scanResult.getScanRecord().getServiceUuids();
            ParcelUuid uuidWsp = new ParcelUuid(WspScaleUUID.WEIGHT_SERVICE_181D.getUUID());
            ParcelUuid uuidSimpleWsp = new ParcelUuid(WspScaleUUID.SIMPLE_DATA_SERVICE_FFA0.getUUID());
            if (null != serviceUuids) {
                SparseArray<byte[]> manufacturerSpecificData = scanResult.getScanRecord().getManufacturerSpecificData();
                if (manufacturerSpecificData != null && manufacturerSpecificData.size() > 0) {
                    if (DeviceTypeCheckUtil.isCompany(scanResult, "WspScale")) {
                        // The 181D weight service is tested first, so a record that advertises
                        // both services is classed as WSP_SCALE and not SIMPLE_WSP_SCALE.
                        if (serviceUuids.contains(uuidWsp)) {
                            byte[] bytes = manufacturerSpecificData.valueAt(0);
                            // At least 15 bytes are required; for example, a 14-byte payload
                            // leaves the type as NOT_COMPANY even when the service matches.
                            if (bytes.length > 14) {
                                libraryDeviceType = LibraryDeviceType.WSP_SCALE;
                            }
                        } else if (serviceUuids.contains(uuidSimpleWsp)) {
                            byte[] bytes = manufacturerSpecificData.valueAt(0);
                            if (bytes.length > 14) {
                                libraryDeviceType = LibraryDeviceType.SIMPLE_WSP_SCALE;
                            }
                        }
                    }
                }
            }
        }
        return libraryDeviceType;
    }

    /**
     * 组合内部型号
     */
    public static String decodeInternalModel(ScanResult scanResult, LibraryDeviceType deviceType) {
        // The empty string is returned for a null or non-WSP type, for missing manufacturer data,
        // or for fewer than two bytes.
        String internalModel = "";
        if (null != deviceType) {
            if (deviceType == LibraryDeviceType.WSP_SCALE || deviceType == LibraryDeviceType.SIMPLE_WSP_SCALE) {
                SparseArray<byte[]> manufacturerSpecificData = scanResult.getScanRecord().getManufacturerSpecificData();
                if (manufacturerSpecificData != null && manufacturerSpecificData.size() > 0) {
                    final byte[] manufacturerDataBytes = manufacturerSpecificData.valueAt(0);
                    if (manufacturerDataBytes != null && manufacturerDataBytes.length > 1) {
                        // Two bytes become four uppercase hex digits; for example, 0x12 and 0xAB
                        // give "12AB", because Formatter prints a byte argument as its unsigned
                        // two-digit form.
                        internalModel = String.format("%02X%02X", manufacturerDataBytes[0], manufacturerDataBytes[1]);
                    }
                }
            }
        }
        return internalModel;
    }

    /**
     * 解析版本号等其它信息
     */
    public static void decodeOtherInfo(ScanResult scanResult, WspScaleDevice device) {
        if (null != scanResult && null != device) {
            try {
                // Any exception in this block is caught and logged, and the setters already called
                // keep the values they set.
                SparseArray<byte[]> manufacturerSpecificData = scanResult.getScanRecord().getManufacturerSpecificData();
                if (manufacturerSpecificData != null && manufacturerSpecificData.size() > 0) {
                    final byte[] manufacturerDataBytes = manufacturerSpecificData.valueAt(0);
                    // Bytes 3 and 5 to 8 map one-to-one onto device fields, and byte 4 is skipped.
                    device.setNowScaleUserCount(ConvertUtils.byte2Int(manufacturerDataBytes[3]));
                    device.setFirmwareVer(ConvertUtils.byte2Int(manufacturerDataBytes[5]));
                    device.setScaleVer(ConvertUtils.byte2Int(manufacturerDataBytes[6]));
                    device.setBleOtaType(ConvertUtils.byte2Int(manufacturerDataBytes[7]));
                    device.setScaleDivision(ConvertUtils.byte2Int(manufacturerDataBytes[8]));
                    // Reading indices 15 and 16 means the array must hold at least 17 bytes;
                    // shorter data throws into the catch after the earlier fields have been set.
                    device.setHardwareVer(ConvertUtils.twoByte2Int(manufacturerDataBytes[15], manufacturerDataBytes[16]));
                    // funDivision needs bytes 17 and 18, so it is read only when the array has 19
                    // or more bytes; otherwise the device's existing value is left unchanged.
                    if (manufacturerDataBytes.length > 18) {
                        device.setFunDivision(ConvertUtils.twoByte2Int(manufacturerDataBytes[17], manufacturerDataBytes[18]));
                    }
                }
            } catch (Exception e) {
                QNLogger.logE("WspScale", "decodeOtherInfo 出错 " + e);
            }
        }
    }
}
