/*
 * Holds one shared string constant, WSP_TAG, set to "WspScale".
 */
package com.dravanex.wspscale.constant;

public final class WspScaleConstant {
    public static final String WSP_TAG = "WspScale";
}
