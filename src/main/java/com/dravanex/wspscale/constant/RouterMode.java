/*
 * Two router modes, passed to WspWifiControl.scanWifi to choose how scanning runs.
 */
package com.dravanex.wspscale.constant;

public enum RouterMode {

    ROUTER_MODE_DEFAULT,

    ROUTER_MODE_JAPAN,
}
