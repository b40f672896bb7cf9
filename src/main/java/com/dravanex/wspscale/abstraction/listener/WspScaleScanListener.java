/*
 * Scan callback interface whose only method, onDeviceAppear, receives a discovered WspScaleDevice.
 */
package com.dravanex.wspscale.abstraction.listener;

import com.dravanex.wspscale.model.WspScaleDevice;

public interface WspScaleScanListener {
    /**
     * 设备出现
     */
    void onDeviceAppear(WspScaleDevice sd);
}
