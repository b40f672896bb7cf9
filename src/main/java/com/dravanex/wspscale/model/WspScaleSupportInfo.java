/*
 * Holds which display units and optional functions a scale reports. The units live as bits in one
 * int mask that five getters read, while the other capabilities are plain boolean fields, stored
 * and returned as set.
 */
package com.dravanex.wspscale.model;

public class WspScaleSupportInfo {

    /**
     * Defaults to 0b00001111, decimal 15: bits 0 to 3 are set, so kg, lb, st:lb and jin read as
     * supported, while st, at bit 4, does not until the mask is replaced.
     */
    private int supportUnit = 0b00001111;
    /**
     * These flags start false and are only stored; nothing here derives them from supportUnit or
     * from any other field.
     */
    private boolean isSupportReset;
    private boolean isSupportDisSwitch;
    private boolean isSupportWeightShowControl;
    private boolean isSupportHRCtrl;
    private boolean isSupportChangeRouterMode;
    private boolean isSupportHoldBabyMode;
    private boolean isSupportSetGoal;

    public boolean isSupportKg() {
        return ((supportUnit >> 0) & 0x1) == 1;
    }

    public boolean isSupportLb() {
        return ((supportUnit >> 1) & 0x1) == 1;
    }

    public boolean isSupportStLb() {
        return ((supportUnit >> 2) & 0x1) == 1;
    }


    public boolean isSupportJin() {
        return ((supportUnit >> 3) & 0x1) == 1;
    }

    /**
     * Setting the mask to 17, binary 00010001, makes only kg and st report true.
     */
    public boolean isSupportSt() {
        return ((supportUnit >> 4) & 0x1) == 1;
    }

    /**
     * supportUnit prints as a decimal number, so the default shows as 15 rather than as bits.
     */
    @Override
    public String toString() {
        return "{" +
            "\"WspScaleSupportInfo\": {" +
            "\"supportUnit\":" + supportUnit +
            ", \"isSupportReset\":" + isSupportReset +
            ", \"isSupportDisSwitch\":" + isSupportDisSwitch +
            ", \"isSupportWeightShowControl\":" + isSupportWeightShowControl +
            ", \"isSupportHRCtrl\":" + isSupportHRCtrl +
            ", \"isSupportChangeRouterMode\":" + isSupportChangeRouterMode +
            ", \"isSupportHoldBabyMode\":" + isSupportHoldBabyMode +
            ", \"isSupportSetGoal\":" + isSupportSetGoal +
            '}' +
            '}';
    }

    public int getSupportUnit() {
        return supportUnit;
    }

    /**
     * Replaces the whole mask instead of adding bits; bits above 4 are kept, but no getter reads
     * them.
     */
    public void setSupportUnit(int supportUnit) {
        this.supportUnit = supportUnit;
    }

    public boolean isSupportReset() {
        return isSupportReset;
    }

    /**
     * The setters drop the is prefix, so the JavaBeans property is supportReset while the field
     * keeps its is name.
     */
    public void setSupportReset(boolean supportReset) {
        isSupportReset = supportReset;
    }

    public boolean isSupportDisSwitch() {
        return isSupportDisSwitch;
    }

    public void setSupportDisSwitch(boolean supportDisSwitch) {
        isSupportDisSwitch = supportDisSwitch;
    }

    public boolean isSupportWeightShowControl() {
        return isSupportWeightShowControl;
    }

    public void setSupportWeightShowControl(boolean supportWeightShowControl) {
        isSupportWeightShowControl = supportWeightShowControl;
    }

    public boolean isSupportHRCtrl() {
        return isSupportHRCtrl;
    }

    public void setSupportHRCtrl(boolean supportHRCtrl) {
        isSupportHRCtrl = supportHRCtrl;
    }

    public boolean isSupportChangeRouterMode() {
        return isSupportChangeRouterMode;
    }

    public void setSupportChangeRouterMode(boolean supportChangeRouterMode) {
        isSupportChangeRouterMode = supportChangeRouterMode;
    }

    public boolean isSupportHoldBabyMode() {
        return isSupportHoldBabyMode;
    }

    public void setSupportHoldBabyMode(boolean supportHoldBabyMode) {
        isSupportHoldBabyMode = supportHoldBabyMode;
    }

    public boolean isSupportSetGoal() {
        return isSupportSetGoal;
    }

    public void setSupportSetGoal(boolean supportSetGoal) {
        isSupportSetGoal = supportSetGoal;
    }
}
