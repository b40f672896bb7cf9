package com.dravanex.wspscale.abstraction.listener;

import com.dravanex.wspscale.model.WspScaleData;
import com.dravanex.wspscale.model.WspScaleDevice;

import java.util.List;

/**
 * Receives scale readings, one callback per stage: live weight while measuring, body fat and heart
 * rate results, the final result, and stored history. Only onGetStorageData delivers a list rather
 * than a single record.
 */
public interface WspScaleDataListener {

    /**
     * 获取实时数据
     *
     * @param wspScaleData 数据实体
     * @param device       设备信息
     */
    void onGetRealTimeData(WspScaleData wspScaleData, WspScaleDevice device);

    /**
     * 获取体脂测量结果
     *
     * @param wspScaleData 数据实体
     * @param device       设备信息
     */
    void onGetMeasuringFatData(WspScaleData wspScaleData, WspScaleDevice device);

    /**
     * 获取心率测量结果
     *
     * @param wspScaleData 数据实体
     * @param device       设备信息
     */
    void onGetMeasuringHeartData(WspScaleData wspScaleData, WspScaleDevice device);

    /**
     * 获取最终测量结果
     *
     * @param wspScaleData 数据实体
     * @param device       设备信息
     */
    void onGetMeasureEndData(WspScaleData wspScaleData, WspScaleDevice device);

    /**
     * 获取全部存储数据
     *
     * @param wspScaleData 当前获取的用户的数据
     * @param device       设备信息
     */
    void onGetStorageData(List<WspScaleData> wspScaleData, WspScaleDevice device);
}
