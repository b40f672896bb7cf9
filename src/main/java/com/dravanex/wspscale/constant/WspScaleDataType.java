package com.dravanex.wspscale.constant;

/**
 * Names each stage of scale data, from live weight through stored history.
 */
public enum WspScaleDataType {
    // 实时体重
    REAL_TIME_WEIGHT,
    // 体脂测量结果
    MEASURING_FAT,
    // 心率测量结果
    MEASURING_HEART,
    // 最终测量结果
    MEASURE_END,
    // 历史数据
    STORAGE,
}
