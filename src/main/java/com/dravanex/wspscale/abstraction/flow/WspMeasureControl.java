package com.dravanex.wspscale.abstraction.flow;

import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.wspscale.model.WspScaleData;

/**
 * Measurement commands sent to the scale. identifyWeight returns true on success and false on
 * failure, as its doc states.
 */
public interface WspMeasureControl {

    /**
     * 发送访客用户信息
     *
     * @param scaleData 称重数据
     */
    void sendWspAdjustVisitorData(WspScaleData scaleData);

    /**
     * 识别体重
     *
     * @param weight 体重
     * @return true-成功，false-失败
     */
    boolean identifyWeight(Double weight);

    /**
     * 覆盖八电极电阻值
     */
    boolean overwriteEightResistance(EightResistanceData eightResistance);
}
