/*
 * Callback interface that reports the outcome of device operations as success and failure pairs.
 * The pairs cover Wi-Fi pairing, user deletion, user registration, visitor entry, weight
 * identification and overwriting eight-electrode resistance. Pairing also has a start callback.
 * Every callback carries the WspScaleDevice involved, and the registration and visitor callbacks
 * also carry the WspScaleUser concerned.
 */
package com.dravanex.wspscale.abstraction.listener;

import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.wspscale.model.WspScaleDevice;
import com.dravanex.wspscale.model.WspScaleUser;

public interface WspScaleEventListener {
    /**
     * 开始配网
     */
    void onStartPairNet(WspScaleDevice device);

    /**
     * 配网成功
     */
    void onPairNetSuccess(WspScaleDevice device);

    /**
     * 配网失败
     */
    void onPairNetFail(WspScaleDevice device);

    /**
     * 删除用户成功
     */
    void onDeleteUserSuccess(WspScaleDevice device);

    /**
     * 删除用户失败
     */
    void onDeleteUserFail(WspScaleDevice device);

    /**
     * 用户注册成功
     */
    void onRegisterUserSuccess(WspScaleDevice device, WspScaleUser user);

    /**
     * 用户注册失败
     */
    void onRegisterUserFail(WspScaleDevice device, WspScaleUser user);

    /**
     * 访客成功
     */
    void onVisitUserSuccess(WspScaleDevice device, WspScaleUser user);

    /**
     * 访客失败
     */
    void onVisitUserFail(WspScaleDevice device, WspScaleUser user);

    /**
     * 体重识别成功
     */
    void identifyWeightSuccess(WspScaleDevice device);

    /**
     * 体重识别失败
     */
    void identifyWeightFail(WspScaleDevice device);

    /**
     * 覆盖八电极电阻值成功
     */
    void overwriteEightResistanceSuccess(WspScaleDevice device);

    /**
     * 覆盖八电极电阻值失败
     */
    void overwriteEightResistanceFail(WspScaleDevice device);

    /**
     * Unlike the paired callbacks above, the unit-setting outcome comes through a single method,
     * and the TaskResponseCode tells success from failure.
     */
    void onSetUnitResult(TaskResponseCode responseCode, WspScaleDevice device);
}
