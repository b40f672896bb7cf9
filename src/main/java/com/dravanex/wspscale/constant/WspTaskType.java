/*
 * Defines one-off scale task types for the TaskType framework, each marked as unique or not.
 */
package com.dravanex.wspscale.constant;

import com.dravanex.blecenter.feature.TaskType;

/**
 *体脂秤单次任务
 */
public enum WspTaskType implements TaskType {

    /**
     * 自动设置秤的称重单位
     */
    AUTO_SET_SCALE_UNIT(true),

    /**
     * 设置秤的称重单位
     */
    SET_SCALE_UNIT(false),

    /**
     * WiFi扫描
     */
    SCAN_WIFI(false);

    /**
     * Only AUTO_SET_SCALE_UNIT is true, and unique() returns this flag as it is.
     */
    private final boolean unique;

    WspTaskType(boolean unique) {
        this.unique = unique;
    }

    @Override
    public String getName() {
        // Gives the constant's name, because enum toString is not overridden here.
        return this.toString();
    }

    @Override
    public boolean unique() {
        return this.unique;
    }
}
