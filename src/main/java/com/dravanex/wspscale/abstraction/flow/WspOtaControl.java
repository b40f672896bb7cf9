package com.dravanex.wspscale.abstraction.flow;

/**
 * Starts a BLE OTA update and answers the scale's requests for OTA file data.
 */
public interface WspOtaControl {

    /**
     * 开始ota
     *
     * @param useMtu bytes one OTA write may carry (the negotiated MTU less 3)
     */
    void startBleOta(int useMtu);

    /**
     * 应答OTA文件获取情况
     */
    void applyBleOta(int fileVersion, byte[] file);
}
