package com.dravanex.wspscale.constant;

/**
 * Measuring modes; the entries carry no codes of their own.
 */
public enum WspMeasureModeType {
    NORMAL_MODE,   // 普通模式
    PREGNANT_MODE, // 孕妈模式
    HOLD_BABY_MODE,// 抱婴模式
}
