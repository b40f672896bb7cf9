/*
 * Lists the failure results for scale settings commands as LibResponse values with codes 9001 to
 * 9004. Each description is chosen once, when the enum constants are built during class
 * initialization. If QNLogger.isSdkMode() returns true at that moment, the English text is used,
 * and otherwise the escaped text is used.
 */
package com.dravanex.wspscale.constant;

import com.dravanex.blecenter.exception.LibResponse;
import com.dravanex.blecenter.utils.QNLogger;

/**
 * 体脂秤异常信息
 */
public enum  WspScaleResponse implements LibResponse {

    FACTORY_DATA_RESET_FAIL(9001, QNLogger.isSdkMode() ? "Factory data reset fail": "\u6062\u590d\u51fa\u5382\u8bbe\u7f6e\u5931\u8d25"),
    SET_WEIGHT_SHOW_FAIL(9002, QNLogger.isSdkMode() ? "Set weight show fail": "\u8bbe\u7f6e\u79e4\u7aef\u4f53\u91cd\u663e\u793a\u5931\u8d25"),
    SET_HEART_RATE_CONTROL_FAIL(9003, QNLogger.isSdkMode() ? "Set heart rate control fail": "\u8bbe\u7f6e\u5fc3\u7387\u6d4b\u91cf\u6a21\u5f0f\u5931\u8d25"),
    SET_MEASURE_FAT_MODE_FAIL(9004, QNLogger.isSdkMode() ? "Set measure fat mode fail": "\u8bbe\u7f6e\u6d4b\u8102\u6a21\u5f0f\u5931\u8d25");

    /**
     * Value returned by getCode, and the four constants use consecutive numbers.
     */
    private final int code;
    private final String description;

    WspScaleResponse(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Builds JSON by concatenation, so in SDK mode SET_WEIGHT_SHOW_FAIL prints
        // {"WspScaleResponse": {"code":9002, "description": "Set weight show fail"}}.
        return "{"
                + "\"WspScaleResponse\": {"
                + "\"code\":"
                + code
                + ", \"description\": \""
                + description
                + '"'
                + "}"
                + "}";
    }
}
