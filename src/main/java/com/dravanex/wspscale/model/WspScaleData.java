/*
 * Holds one reading from a scale: what kind of data it is, the measuring mode, which user slot it
 * belongs to, when it was taken, the weights, body-composition results, and impedances for the
 * whole body and for each limb and the trunk at several frequencies, both calibrated and raw. It
 * is a plain mutable holder: each field has one getter and one setter that copy the value in or
 * out with no checks and no derived values. Anything never set keeps its Java default: 0, 0.0 or
 * false, or null for the two enum fields. toString renders every field as JSON-shaped text under a
 * WspScaleData key.
 */
package com.dravanex.wspscale.model;

import com.dravanex.wspscale.constant.WspMeasureModeType;
import com.dravanex.wspscale.constant.WspScaleDataType;

/**
 * No constructor is declared, so the implicit public no-argument one yields an instance with every
 * field at its default, to be filled through the setters.
 */
public class WspScaleData {
    /**
     * Null until setDataType is called; toString still wraps it in quotes, so an unset value
     * prints as the word null inside quotes.
     */
    private WspScaleDataType dataType;
    private WspMeasureModeType measureModeType;
    /**
     * Reads 0 both when unset and when slot 0 is meant, since an int has no empty state and
     * nothing here checks its range.
     */
    private int userIndex;
    /**
     * A long rather than an int, so counts beyond about 2.1 billion, such as milliseconds since
     * the epoch, fit without overflow.
     */
    private long measureTime;
    private double weight;
    private int heartRate;
    /**
     * Kept apart from weight; neither is derived from the other, so each must be set on its own.
     */
    private double leftWeight;
    /**
     * Stored exactly as given; the class never applies it to weight or leftWeight.
     */
    private double lbPrecision;
    /**
     * Only a flag: setting it to false does not clear the composition fields, and setting it to
     * true does not fill them.
     */
    private boolean fullComposeData;
    /**
     * Each value from bmi to heartIndex is stored, never computed: after setWeight(70.0) alone,
     * bmi still reads 0.0 until setBmi is called.
     */
    private double bmi;
    private double bodyFat;
    /**
     * bmr, visFat, bodyAge and bodyShape are ints, so a fractional result must be rounded or
     * truncated by the caller before it is set.
     */
    private int bmr;
    private double muscle;
    private double muscleMass;
    private double lbm;
    private double water;
    private double bone;
    private int visFat;
    private double subFat;
    private double protein;
    private int bodyAge;
    private double bodyScore;
    private int bodyShape;
    private double heartIndex;
    /**
     * The two whole-body impedances sit apart from the ten segment values below, and nothing here
     * checks that they agree.
     */
    private double resistance50;
    private double resistance500;
    /**
     * Ten segment impedances: five body parts at each of two frequencies, in the same hand, hand,
     * trunk, foot, foot order at both.
     */
    private double leftHand20;
    private double rightHand20;
    private double trunk20;
    private double leftFoot20;
    private double rightFoot20;
    private double leftHand100;
    private double rightHand100;
    private double trunk100;
    private double leftFoot100;
    private double rightFoot100;
    /**
     * Marks whether the raw segment values below were supplied; the class only stores it and never
     * reads it, so the raw fields can still be read when it is false, in which case they hold 0.0
     * unless set.
     */
    private boolean hasOriginEightRes;
    /**
     * Raw counterparts of the ten segment fields above, one for one in the same order; setting a
     * calibrated value never touches its raw twin, and the reverse holds too.
     */
    private double originLeftHand20;
    private double originRightHand20;
    private double originTrunk20;
    private double originLeftFoot20;
    private double originRightFoot20;
    private double originLeftHand100;
    private double originRightHand100;
    private double originTrunk100;
    private double originLeftFoot100;
    private double originRightFoot100;

    /**
     * 获取数据类型
     */
    public WspScaleDataType getDataType() {
        return dataType;
    }

    public void setDataType(WspScaleDataType dataType) {
        this.dataType = dataType;
    }

    /**
     * 获取测量模式
     */
    public WspMeasureModeType getMeasureModeType() {
        return measureModeType;
    }

    public void setMeasureModeType(WspMeasureModeType measureModeType) {
        this.measureModeType = measureModeType;
    }

    /**
     * 测量时间戳
     */
    public long getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    /**
     * 体重，单位kg
     */
    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * 心率 单位次每分钟
     */
    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * 稳定实时体重 单位kg
     */
    public double getLeftWeight() {
        return leftWeight;
    }

    public void setLeftWeight(double leftWeight) {
        this.leftWeight = leftWeight;
    }

    /**
     * 体重精度
     */
    public double getLbPrecision() {
        return lbPrecision;
    }

    public void setLbPrecision(double lbPrecision) {
        this.lbPrecision = lbPrecision;
    }

    /**
     * 是不是全参数数据
     */
    public boolean isFullComposeData() {
        return fullComposeData;
    }

    public void setFullComposeData(boolean fullComposeData) {
        this.fullComposeData = fullComposeData;
    }

    /**
     * 50kHZ 全身阻抗 单位Ω
     */
    public double getResistance50() {
        return resistance50;
    }

    public void setResistance50(double resistance50) {
        this.resistance50 = resistance50;
    }

    /**
     * 500kHZ 全身阻抗 单位Ω
     */
    public double getResistance500() {
        return resistance500;
    }

    public void setResistance500(double resistance500) {
        this.resistance500 = resistance500;
    }

    /**
     * 20kHZ 左手阻抗 单位Ω
     */
    public double getLeftHand20() {
        return leftHand20;
    }

    public void setLeftHand20(double leftHand20) {
        this.leftHand20 = leftHand20;
    }

    /**
     * 20kHZ 右手阻抗 单位Ω
     */
    public double getRightHand20() {
        return rightHand20;
    }

    public void setRightHand20(double rightHand20) {
        this.rightHand20 = rightHand20;
    }

    /**
     * 20kHZ 躯干阻抗 单位Ω
     */
    public double getTrunk20() {
        return trunk20;
    }

    public void setTrunk20(double trunk20) {
        this.trunk20 = trunk20;
    }

    /**
     * 20kHZ 左脚阻抗 单位Ω
     */
    public double getLeftFoot20() {
        return leftFoot20;
    }

    public void setLeftFoot20(double leftFoot20) {
        this.leftFoot20 = leftFoot20;
    }

    /**
     * 20kHZ 右脚阻抗 单位Ω
     */
    public double getRightFoot20() {
        return rightFoot20;
    }

    public void setRightFoot20(double rightFoot20) {
        this.rightFoot20 = rightFoot20;
    }

    /**
     * 100kHZ 左手阻抗 单位Ω
     */
    public double getLeftHand100() {
        return leftHand100;
    }

    public void setLeftHand100(double leftHand100) {
        this.leftHand100 = leftHand100;
    }

    /**
     * 100kHZ 右手阻抗 单位Ω
     */
    public double getRightHand100() {
        return rightHand100;
    }

    public void setRightHand100(double rightHand100) {
        this.rightHand100 = rightHand100;
    }

    /**
     * 100kHZ 躯干阻抗 单位Ω
     */
    public double getTrunk100() {
        return trunk100;
    }

    public void setTrunk100(double trunk100) {
        this.trunk100 = trunk100;
    }

    /**
     * 100kHZ 左脚阻抗 单位Ω
     */
    public double getLeftFoot100() {
        return leftFoot100;
    }

    public void setLeftFoot100(double leftFoot100) {
        this.leftFoot100 = leftFoot100;
    }

    /**
     * 100kHZ 右脚阻抗 单位Ω
     */
    public double getRightFoot100() {
        return rightFoot100;
    }

    public void setRightFoot100(double rightFoot100) {
        this.rightFoot100 = rightFoot100;
    }

    /**
     * 用户序号
     */
    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        // Any int is accepted, negatives included; the value is only stored and printed.
        this.userIndex = userIndex;
    }

    /**
     * BMI
     */
    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    /**
     * 体脂率，单位%
     */
    public double getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(double bodyFat) {
        this.bodyFat = bodyFat;
    }

    /**
     * 基础代谢 单位:千卡(kal)
     */
    public int getBmr() {
        return bmr;
    }

    public void setBmr(int bmr) {
        this.bmr = bmr;
    }

    /**
     * 肌肉率 单位:%
     */
    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    /**
     * 肌肉量 单位:kg
     */
    public double getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(double muscleMass) {
        this.muscleMass = muscleMass;
    }

    /**
     * 瘦体重 单位:kg
     */
    public double getLbm() {
        return lbm;
    }

    public void setLbm(double lbm) {
        this.lbm = lbm;
    }

    /**
     * 水分含量 单位:%
     */
    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    /**
     * 骨量 单位:kg
     */
    public double getBone() {
        return bone;
    }

    public void setBone(double bone) {
        this.bone = bone;
    }

    /**
     * 内脏脂肪指数
     */
    public int getVisFat() {
        return visFat;
    }

    public void setVisFat(int visFat) {
        this.visFat = visFat;
    }

    /**
     * 皮下脂肪 单位:%
     */
    public double getSubFat() {
        return subFat;
    }

    public void setSubFat(double subFat) {
        this.subFat = subFat;
    }

    /**
     * 蛋白质 单位:%
     */
    public double getProtein() {
        return protein;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }

    /**
     * 身体年龄 岁
     */
    public int getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    /**
     * 体型评分
     */
    public double getBodyScore() {
        return bodyScore;
    }

    public void setBodyScore(double bodyScore) {
        this.bodyScore = bodyScore;
    }

    /**
     * 身型
     */
    public int getBodyShape() {
        return bodyShape;
    }

    /**
     * The shape is a bare int code, and this class attaches no meaning to any of its values.
     */
    public void setBodyShape(int bodyShape) {
        this.bodyShape = bodyShape;
    }

    /**
     * 心脏指数
     */
    public double getHeartIndex() {
        return heartIndex;
    }

    public void setHeartIndex(double heartIndex) {
        this.heartIndex = heartIndex;
    }

    /**
     * With the isHas prefix, JavaBeans-style tools see a boolean property named hasOriginEightRes,
     * matching the field and the toString key.
     */
    public boolean isHasOriginEightRes() {
        return hasOriginEightRes;
    }

    public void setHasOriginEightRes(boolean hasOriginEightRes) {
        this.hasOriginEightRes = hasOriginEightRes;
    }


    /**
     * 20kHZ 左手原始(未经过校准)阻抗 单位Ω
     */
    public double getOriginLeftHand20() {
        return originLeftHand20;
    }

    public void setOriginLeftHand20(double originLeftHand20) {
        this.originLeftHand20 = originLeftHand20;
    }

    /**
     * 20kHZ 右手原始(未经过校准)阻抗 单位Ω
     */
    public double getOriginRightHand20() {
        return originRightHand20;
    }

    public void setOriginRightHand20(double originRightHand20) {
        this.originRightHand20 = originRightHand20;
    }

    /**
     * 20kHZ 躯干原始(未经过校准)阻抗 单位Ω
     */
    public double getOriginTrunk20() {
        return originTrunk20;
    }

    public void setOriginTrunk20(double originTrunk20) {
        this.originTrunk20 = originTrunk20;
    }

    /**
     * 20kHZ 左脚原始(未经过校准)阻抗 单位Ω
     */
    public double getOriginLeftFoot20() {
        return originLeftFoot20;
    }

    public void setOriginLeftFoot20(double originLeftFoot20) {
        this.originLeftFoot20 = originLeftFoot20;
    }

    /**
     * 20kHZ 右脚原始(未经过校准)阻抗 单位Ω
     */
    public double getOriginRightFoot20() {
        return originRightFoot20;
    }

    public void setOriginRightFoot20(double originRightFoot20) {
        this.originRightFoot20 = originRightFoot20;
    }

    /**
     * 100kHZ 左手原始(未经过校准)阻抗 单位Ω
     */
    public double getOriginLeftHand100() {
        return originLeftHand100;
    }

    public void setOriginLeftHand100(double originLeftHand100) {
        this.originLeftHand100 = originLeftHand100;
    }

    /**
     * 100kHZ 右手原始(未经过校准)阻抗 单位Ω
     */
    public double getOriginRightHand100() {
        return originRightHand100;
    }

    public void setOriginRightHand100(double originRightHand100) {
        this.originRightHand100 = originRightHand100;
    }

    /**
     * 100kHZ 躯干原始(未经过校准)阻抗 单位Ω
     */
    public double getOriginTrunk100() {
        return originTrunk100;
    }

    public void setOriginTrunk100(double originTrunk100) {
        this.originTrunk100 = originTrunk100;
    }

    /**
     * 100kHZ 左脚原始(未经过校准)阻抗 单位Ω
     */
    public double getOriginLeftFoot100() {
        return originLeftFoot100;
    }

    public void setOriginLeftFoot100(double originLeftFoot100) {
        this.originLeftFoot100 = originLeftFoot100;
    }

    /**
     * 100kHZ 右脚原始(未经过校准)阻抗 单位Ω
     */
    public double getOriginRightFoot100() {
        return originRightFoot100;
    }

    public void setOriginRightFoot100(double originRightFoot100) {
        this.originRightFoot100 = originRightFoot100;
    }

    /**
     * Lists the fields in their declaration order, so a field added above must also be added here
     * to appear in the output. Enum values are quoted while numbers and booleans are bare, so
     * weight 62.5 with everything else unset yields "weight":62.5 and "bmr":0.
     */
    @Override
    public String toString() {
        // The closing '}' literals are chars, but the left operand is already a String, so each is
        // appended as a character rather than summed as a number.
        return "{" +
            "\"WspScaleData\": {" +
            "\"dataType\": \"" + dataType + "\"" +
            ", \"measureModeType\": \"" + measureModeType + "\"" +
            ", \"userIndex\":" + userIndex +
            ", \"measureTime\":" + measureTime +
            ", \"weight\":" + weight +
            ", \"heartRate\":" + heartRate +
            ", \"leftWeight\":" + leftWeight +
            ", \"lbPrecision\":" + lbPrecision +
            ", \"fullComposeData\":" + fullComposeData +
            ", \"bmi\":" + bmi +
            ", \"bodyFat\":" + bodyFat +
            ", \"bmr\":" + bmr +
            ", \"muscle\":" + muscle +
            ", \"muscleMass\":" + muscleMass +
            ", \"lbm\":" + lbm +
            ", \"water\":" + water +
            ", \"bone\":" + bone +
            ", \"visFat\":" + visFat +
            ", \"subFat\":" + subFat +
            ", \"protein\":" + protein +
            ", \"bodyAge\":" + bodyAge +
            ", \"bodyScore\":" + bodyScore +
            ", \"bodyShape\":" + bodyShape +
            ", \"heartIndex\":" + heartIndex +
            ", \"resistance50\":" + resistance50 +
            ", \"resistance500\":" + resistance500 +
            ", \"leftHand20\":" + leftHand20 +
            ", \"rightHand20\":" + rightHand20 +
            ", \"trunk20\":" + trunk20 +
            ", \"leftFoot20\":" + leftFoot20 +
            ", \"rightFoot20\":" + rightFoot20 +
            ", \"leftHand100\":" + leftHand100 +
            ", \"rightHand100\":" + rightHand100 +
            ", \"trunk100\":" + trunk100 +
            ", \"leftFoot100\":" + leftFoot100 +
            ", \"rightFoot100\":" + rightFoot100 +
            ", \"hasOriginEightRes\":" + hasOriginEightRes +
            ", \"originLeftHand20\":" + originLeftHand20 +
            ", \"originRightHand20\":" + originRightHand20 +
            ", \"originTrunk20\":" + originTrunk20 +
            ", \"originLeftFoot20\":" + originLeftFoot20 +
            ", \"originRightFoot20\":" + originRightFoot20 +
            ", \"originLeftHand100\":" + originLeftHand100 +
            ", \"originRightHand100\":" + originRightHand100 +
            ", \"originTrunk100\":" + originTrunk100 +
            ", \"originLeftFoot100\":" + originLeftFoot100 +
            ", \"originRightFoot100\":" + originRightFoot100 +
            '}' +
            '}';
    }
}
