package com.dravanex.wspscale.abstraction.listener;

import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.wspscale.model.WspScaleDevice;

/**
 * Connection state callbacks. onDeviceAllowInteract is the only one that carries a response code
 * alongside the device.
 */
public interface WspScaleStatusListener {
    /**
     * 设备连接成功
     *
     * @param sd 设备信息
     */
    void onConnected(WspScaleDevice sd);

    /**
     * 连接失败信息
     *
     * @param sd 设备信息
     */
    void onConnectFail(WspScaleDevice sd);

    /**
     * 设备断开连接
     *
     * @param sd 设备信息
     */
    void onDisconnected(WspScaleDevice sd);

    /**
     * 设备允许动作
     */
    void onDeviceAllowInteract(TaskResponseCode code, WspScaleDevice sd);
}
