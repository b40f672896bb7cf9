package com.dravanex.wspscale.abstraction.flow;

/**
 * Starts a BLE OTA update and answers the scale's requests for OTA file data.
 */
public interface WspOtaControl {

    /**
     * 开始ota
     *
     * @param delayTime 延时时间
     */
    void startBleOta(int delayTime);

    /**
     * 应答OTA文件获取情况
     */
    void applyBleOta(int result, byte[] data);
}
