/*
 * Declares the scale command set in device-addressed form. Each method repeats a WspOutsideControl
 * command, takes the target WspScaleDevice as its last argument, and returns a LibResponse for the
 * result. None of the parameters here carry @NonNull, so null handling is left to implementations.
 */
package com.dravanex.wspscale.abstraction.manage;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.exception.LibResponse;
import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.wspscale.constant.RouterMode;
import com.dravanex.wspscale.model.WspScaleData;
import com.dravanex.wspscale.model.WspScaleDevice;
import com.dravanex.wspscale.model.WspScaleUser;
import com.dravanex.wspscale.model.WspScaleWifiInfo;

import java.util.List;

public interface WspOutsideManage {
    /**
     * Every signature in this interface follows the same pattern, with the command payload first
     * and the device last.
     */
    LibResponse scanWifi(RouterMode mode, WspScaleDevice wspScaleDevice);

    LibResponse sendWifiInfo(WspScaleWifiInfo wifiInfo, WspScaleDevice wspScaleDevice);

    LibResponse registerOrVisitUser(WspScaleUser wspScaleUser, WspScaleDevice wspScaleDevice);

    LibResponse deleteUsers(List<Integer> userIndexes, WspScaleDevice wspScaleDevice);

    LibResponse setScaleUnit(WeightUnitEnum unitEnum, WspScaleDevice wspScaleDevice);

    LibResponse overwriteEightResistance(EightResistanceData data, WspScaleDevice wspScaleDevice);

    /**
     * 发送秤端用户调整数据给体脂秤
     *
     * @param visitor        visitor 对象
     * @param wspScaleDevice 设备对象
     * @return LibResponse 结果
     */
    LibResponse sendAdjustVisitorData(WspScaleData visitor, WspScaleDevice wspScaleDevice);

    /**
     * weightData stays a boxed Double, which matches identifyWeight in WspOutsideControl.
     */
    LibResponse identifyWeight(Double weightData, WspScaleDevice wspScaleDevice);

    LibResponse delayScreenOff(WspScaleDevice wspScaleDevice);

    LibResponse readSn(WspScaleDevice wspScaleDevice);

    /**
     * Same step and payload pair as applyBleOta in WspOutsideControl, with the device added.
     */
    LibResponse applyBleOta(int step, byte[] data, WspScaleDevice wspScaleDevice);

    LibResponse reset(WspScaleDevice wspScaleDevice);

    /**
     * 设置称重显示模式
     *
     * @param isAverageMode  称重显示模式
     * @param wspScaleDevice 设备对象
     */
    LibResponse setWeightShowMode(boolean isAverageMode, WspScaleDevice wspScaleDevice);

    /**
     * 设置心率测量模式
     *
     * @param isOn           是否开启心率测量模式，为true表示开启；为false表示关闭
     * @param wspScaleDevice 设备对象
     */
    LibResponse setHeartRateControlMode(boolean isOn, WspScaleDevice wspScaleDevice);

    /**
     * 设置测脂模式
     *
     * @param isOn           是否开启测脂模式，为true表示开启；为false表示关闭
     * @param isRealTimeOn   是否开启实时测量，为true表示开启；为false表示关闭
     * @param wspScaleDevice 设备对象
     */
    LibResponse setMeasureFatMode(boolean isOn, boolean isRealTimeOn, WspScaleDevice wspScaleDevice);
}
