/*
 * Describes one scale found in a Bluetooth LE scan. buildDevice turns a ScanResult into an
 * instance only when WspScaleCheckUtil classifies it as one of two scale types. It fills the
 * inherited name, address, signal strength, model and type fields, then hands the object to
 * WspScaleCheckUtil.decodeOtherInfo. The capability getters each read a single bit of the
 * scaleDivision or funDivision mask, so their answers reflect only the last value stored in those
 * masks.
 */
package com.dravanex.wspscale.model;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;

import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.base.LibraryDeviceType;
import com.dravanex.wspscale.WspScaleCheckUtil;

public class WspScaleDevice extends BaseDevice {

    private int nowScaleUserCount;
    private int firmwareVer;
    private int scaleVer;
    private int hardwareVer;
    private int bleOtaType;
    private int scaleDivision;
    private int funDivision;
    /**
     * Starts at 0.05 rather than 0 and stays there until setWeightRatio is called; this class only
     * stores and prints it.
     */
    private double weightRatio = 0.05;

    private WspScaleSupportInfo wspScaleSupportInfo;

    /**
     * Private, so buildDevice is the only way to obtain an instance, and it refuses scans of other
     * device types.
     */
    private WspScaleDevice() {

    }

    /**
     * Returns null for a null scan or for any type other than WSP_SCALE and SIMPLE_WSP_SCALE, so
     * callers must check the result. On Android, getName needs a Bluetooth permission; the lint
     * suppression assumes the caller holds it. The base fields are written first, so
     * decodeOtherInfo receives a device whose type and model are already set.
     */
    @SuppressLint("MissingPermission")
    public static WspScaleDevice buildDevice(ScanResult scanResult) {
        if (scanResult == null) {
            return null;
        }
        LibraryDeviceType libraryDeviceType = WspScaleCheckUtil.checkScaleType(scanResult);
        if (!(libraryDeviceType == LibraryDeviceType.WSP_SCALE
            || libraryDeviceType == LibraryDeviceType.SIMPLE_WSP_SCALE)) {
            return null;
        }
        WspScaleDevice device = new WspScaleDevice();
        device.bluetoothName = scanResult.getDevice().getName();
        device.mac = scanResult.getDevice().getAddress();
        device.rssi = scanResult.getRssi();
        device.internalModel = WspScaleCheckUtil.decodeInternalModel(scanResult, libraryDeviceType);
        device.libDeviceType = libraryDeviceType;
        WspScaleCheckUtil.decodeOtherInfo(scanResult, device);
        return device;
    }

    /**
     * Only the exact value 1 counts; 0, 2 or any other value reads as no support.
     */
    public boolean isSupportBleOta() {
        return bleOtaType == 1;
    }

    /**
     * Bits 0 to 7 of scaleDivision each flag one feature. For example, 19 is binary 00010011,
     * which reports charge, heart and eight as true and the other five as false.
     */
    public boolean isSupportCharge() {
        return ((scaleDivision >> 0) & 0x1) == 1;
    }

    public boolean isSupportHeart() {
        return ((scaleDivision >> 1) & 0x1) == 1;
    }

    public boolean isSupportIdentifyWeight() {
        return ((scaleDivision >> 2) & 0x1) == 1;
    }

    public boolean isSupportBow() {
        return ((scaleDivision >> 3) & 0x1) == 1;
    }

    public boolean isSupportEight() {
        return ((scaleDivision >> 4) & 0x1) == 1;
    }

    public boolean isSupportWeather() {
        return ((scaleDivision >> 5) & 0x1) == 1;
    }

    public boolean isSupportGraphData() {
        return ((scaleDivision >> 6) & 0x1) == 1;
    }

    public boolean isSupportScanWifi() {
        return ((scaleDivision >> 7) & 0x1) == 1;
    }

    /**
     * funDivision uses the same one-bit-per-feature scheme from bit 0 to bit 7; a value of 5 sets
     * bits 0 and 2, so voice broadcast and device-info reading report true.
     */
    public boolean isSupportVoiceBroadcast() {
        return ((funDivision >> 0) & 0x1) == 1;
    }

    public boolean isSupportHttps() {
        return ((funDivision >> 1) & 0x1) == 1;
    }

    public boolean isSupportReadDeviceInfo() {
        return ((funDivision >> 2) & 0x1) == 1;
    }

    public boolean isSupportReadSn() {
        return ((funDivision >> 3) & 0x1) == 1;
    }

    public boolean isSupportEightVisitorResistanceAdjust() {
        return ((funDivision >> 4) & 0x1) == 1;
    }

    public boolean isSupportUserPregnantMode() {
        return ((funDivision >> 5) & 0x1) == 1;
    }

    public boolean isSupportOnlyWeight() {
        return ((funDivision >> 6) & 0x1) == 1;
    }

    public boolean isSupportOverwriteResistance() {
        return ((funDivision >> 7) & 0x1) == 1;
    }

    /**
     * Depends only on the type chosen in buildDevice, not on either bit mask.
     */
    public boolean isSimpleWspScale() {
        return libDeviceType == LibraryDeviceType.SIMPLE_WSP_SCALE;
    }

    public int getNowScaleUserCount() {
        return nowScaleUserCount;
    }

    public void setNowScaleUserCount(int nowScaleUserCount) {
        this.nowScaleUserCount = nowScaleUserCount;
    }

    public int getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(int firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public int getScaleVer() {
        return scaleVer;
    }

    public void setScaleVer(int scaleVer) {
        this.scaleVer = scaleVer;
    }

    public int getHardwareVer() {
        return hardwareVer;
    }

    public void setHardwareVer(int hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    public int getBleOtaType() {
        return bleOtaType;
    }

    public void setBleOtaType(int bleOtaType) {
        this.bleOtaType = bleOtaType;
    }

    public int getScaleDivision() {
        return scaleDivision;
    }

    public void setScaleDivision(int scaleDivision) {
        this.scaleDivision = scaleDivision;
    }

    public int getFunDivision() {
        return funDivision;
    }

    public void setFunDivision(int funDivision) {
        this.funDivision = funDivision;
    }

    public double getWeightRatio() {
        return weightRatio;
    }

    public void setWeightRatio(double weightRatio) {
        this.weightRatio = weightRatio;
    }

    public WspScaleSupportInfo getWspScaleSupportInfo() {
        return wspScaleSupportInfo;
    }

    public void setWspScaleSupportInfo(WspScaleSupportInfo wspScaleSupportInfo) {
        this.wspScaleSupportInfo = wspScaleSupportInfo;
    }

    /**
     * wspScaleSupportInfo is appended through its own toString, so it nests as an object, or
     * prints null when it was never set.
     */
    @Override
    public String toString() {
        return "{" +
            "\"WspScaleDevice\": {" +
            "\"bluetoothName\": \"" + bluetoothName + "\"" +
            ", \"mac\": \"" + mac + "\"" +
            ", \"rssi\":" + rssi +
            ", \"internalModel\": \"" + internalModel + "\"" +
            ", \"libDeviceType\": \"" + libDeviceType + "\"" +
            ", \"nowScaleUserCount\":" + nowScaleUserCount +
            ", \"firmwareVer\":" + firmwareVer +
            ", \"scaleVer\":" + scaleVer +
            ", \"hardwareVer\":" + hardwareVer +
            ", \"bleOtaType\":" + bleOtaType +
            ", \"scaleDivision\":" + scaleDivision +
            ", \"funDivision\":" + funDivision +
            ", \"weightRatio\":" + weightRatio +
            ", \"wspScaleSupportInfo\":" + wspScaleSupportInfo +
            '}' +
            '}';
    }
}
