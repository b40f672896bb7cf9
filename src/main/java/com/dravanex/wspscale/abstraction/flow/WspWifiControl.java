/*
 * Declares a Wi-Fi setup exchange. The caller starts a scan in a RouterMode and confirms each SSID
 * the device reports. It then confirms the end of the scan, sends the network details, and
 * confirms receipt of the pairing result.
 */
package com.dravanex.wspscale.abstraction.flow;

import com.dravanex.wspscale.constant.RouterMode;
import com.dravanex.wspscale.model.WspScaleWifiInfo;

public interface WspWifiControl {

    /**
     * 扫描WIFI
     */
    void scanWifi(RouterMode mode);

    /**
     * 确认收到当前扫描到的WIFI SSID
     */
    void replyReceivedSSID();

    /**
     * 确认WIFI扫描结束
     */
    void replyEndWifiScan();

    /**
     * 发送Wifi信息
     */
    void sendWifiInfo(WspScaleWifiInfo wspScaleWifiInfo);

    /**
     * 确认收到配网结果
     */
    void replyReceivedPairNetResult();
}
