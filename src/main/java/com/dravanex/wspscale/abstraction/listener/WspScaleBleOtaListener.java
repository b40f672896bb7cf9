package com.dravanex.wspscale.abstraction.listener;

import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.wspscale.model.WspScaleDevice;

/**
 * Callbacks for one BLE OTA run: a start, then progress, ending in onBleOtaFinish on success or
 * onBleOtaFail with an error code.
 */
public interface WspScaleBleOtaListener {

    /**
     * ota开始
     *
     * @param device 设备信息
     */
    void onBleOtaStart(WspScaleDevice device);

    /**
     * ota失败
     *
     * @param code   错误编码
     * @param device 设备信息
     */
    void onBleOtaFail(TaskResponseCode code, WspScaleDevice device);

    /**
     * ota进度
     *
     * @param progress 进度信息
     * @param device   设备信息
     */
    void onBleOtaProgress(int progress, WspScaleDevice device);

    /**
     * ota成功
     *
     * @param device 设备
     */
    void onBleOtaFinish(WspScaleDevice device);

}
