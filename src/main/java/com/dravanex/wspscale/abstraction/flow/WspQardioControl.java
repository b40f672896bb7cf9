package com.dravanex.wspscale.abstraction.flow;

/**
 * Display and measurement switches sent to the scale. In setMeasureFatAndIndicatorShow, measureFat
 * true means body fat is measured.
 */
public interface WspQardioControl {
    /**
     * 复位
     */
    void reset();

    /**
     * 设置是否测量体脂
     *
     * @param measureFat : true ： 测量脂肪
     *                   false ：不测量脂肪
     */
    void setMeasureFatAndIndicatorShow(int userIndex, boolean measureFat,boolean indicatorShow);

    /**
     * 开启心率
     */
    void setHeartRateControl(boolean open);

    /**
     * 重量显示后，设置展示效果
     *
     * @param  displayShow : true：展示
     *                     false：隐藏
     */
    void setWeightShow(boolean displayShow);
}
