/*
 * Holds the Wi-Fi settings that pairing sends to the scale, which checkValid screens first, and
 * also carries each network a Wi-Fi scan reports. rssi has a setter but no getter and shows only
 * in toString.
 */
package com.dravanex.wspscale.model;

import android.text.TextUtils;

import com.dravanex.wspscale.constant.RouterMode;

/**
 * Wi-Fi settings sent to the scale, and a network the scale found in a Wi-Fi scan (SSID and rssi).
 */
public class WspScaleWifiInfo {
    private String ssid;
    private String password;
    private String serverUrl;
    private String otaUrl;
    private String encryption;
    /**
     * checkValid does not look at this, so it may still be null when everything else passes.
     */
    private RouterMode routerMode;
    /**
     * Stays 0 unless setRssi is called, as it is for scan results.
     */
    private int rssi;

    /**
     * The SSID must not be empty, and the server URL, OTA URL and encryption must be set, since
     * each is sent. An empty password is allowed and sends no password chunks.
     */
    public boolean checkValid() {
        // Password and routerMode are not checked. FlowRulesTest refuses an empty SSID and a null
        // server URL but accepts an empty password.
        return !TextUtils.isEmpty(ssid) && null != serverUrl && null != otaUrl && null != encryption;
    }

    @Override
    public String toString() {
        // Values are inserted as they are, with null written as the word null.
        // FlowControllerJobsTest looks for this "ssid": "name" layout in the WspScale log, so
        // changing key names or spacing breaks that test.
        return "{" +
            "\"WspScaleWifiInfo\": {" +
            "\"ssid\": \"" + ssid + "\"" +
            ", \"password\": \"" + password + "\"" +
            ", \"serverUrl\": \"" + serverUrl + "\"" +
            ", \"otaUrl\": \"" + otaUrl + "\"" +
            ", \"encryption\": \"" + encryption + "\"" +
            ", \"routerMode\": \"" + routerMode + "\"" +
            ", \"rssi\":" + rssi +
            '}' +
            '}';
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public RouterMode getRouterMode() {
        return routerMode;
    }

    public void setRouterMode(RouterMode routerMode) {
        this.routerMode = routerMode;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
