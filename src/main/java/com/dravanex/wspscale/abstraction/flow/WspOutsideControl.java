/*
 * Declares the command set for one scale, where each method takes only the command payload and
 * reports its outcome as a LibResponse, with no device argument. WspOutsideManage declares the
 * same commands with a WspScaleDevice appended. Reference parameters here are marked @NonNull,
 * apart from the weight value.
 */
package com.dravanex.wspscale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.exception.LibResponse;
import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.wspscale.constant.RouterMode;
import com.dravanex.wspscale.model.WspScaleData;
import com.dravanex.wspscale.model.WspScaleUser;
import com.dravanex.wspscale.model.WspScaleWifiInfo;

import java.util.List;

public interface WspOutsideControl {

    LibResponse scanWifi(@NonNull RouterMode mode);

    LibResponse sendWifiInfo(@NonNull WspScaleWifiInfo wifiInfo);

    LibResponse registerOrVisitUser(@NonNull WspScaleUser wspScaleUser);

    LibResponse deleteUsers(@NonNull List<Integer> userIndexes);

    LibResponse setScaleUnit(@NonNull WeightUnitEnum unitEnum);

    LibResponse identifyWeight(Double weightData);

    LibResponse delayScreenOff();

    LibResponse overwriteEightResistance(@NonNull EightResistanceData data);

    /**
     * 发送秤端用户调整数据给体脂秤
     *
     * @param visitor visitor 对象
     * @return LibResponse 结果
     */
    LibResponse sendAdjustVisitorData(@NonNull WspScaleData visitor);

    LibResponse readSn();

    /**
     * step is a plain int sent with the byte payload, and this declaration sets no range for it.
     */
    LibResponse applyBleOta(int step, @NonNull byte[] data);

    LibResponse reset();
    /**
     * 设置称重显示模式
     *
     * @param isAverageMode 称重显示模式
     */
    LibResponse setWeightShowMode(boolean isAverageMode);

    /**
     * 设置心率测量模式
     *
     * @param isOn 是否开启心率测量模式，为true表示开启；为false表示关闭
     */
    LibResponse setHeartRateControlMode(boolean isOn);

    /**
     * 设置测脂模式
     *
     * @param isOn         是否开启测脂模式，为true表示开启；为false表示关闭
     * @param isRealTimeOn 是否开启实时测量，为true表示开启；为false表示关闭
     */
    LibResponse setMeasureFatControl(boolean isOn,  boolean isRealTimeOn);

}
