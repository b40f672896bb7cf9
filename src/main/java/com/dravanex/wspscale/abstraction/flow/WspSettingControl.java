/*
 * Declares the scale's setting commands: pass-through operations, clock sync, reading support info
 * and the serial number, changing the weight unit, deleting several stored users at once, and
 * registering a user or entering as a visitor. Every method returns void, so any outcome has to
 * arrive by another route, such as the matching callbacks in WspScaleEventListener.
 */
package com.dravanex.wspscale.abstraction.flow;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.wspscale.model.WspScaleUser;

import java.util.List;

public interface WspSettingControl {

    /**
     * 透传操作
     */
    void passOperation(Operation operation);

    /**
     * 同步体脂秤时间
     */
    void syncScaleTime();

    /**
     * 读取设备支持信息
     */
    void readDeviceSupportInfo();

    /**
     * 设置体脂秤单位
     */
    void setScaleUnit(WeightUnitEnum scaleUnit);

    /**
     * 读SN码，获取设备唯一标示
     */
    void readSn();

    /**
     * 删除设备内多个用户
     */
    void deleteUsers(List<Integer> userIndexes);

    /**
     * 注册或访客用户
     *
     * @param wspUser 用户信息
     */
    void registerOrVisitUser(WspScaleUser wspUser);

}
