/*
 * Carries the per-user settings a scale needs: the inherited gender, age and height, plus an
 * algorithm choice, a slot index, a key and several mode flags. Instances come only from
 * buildWspScaleUser, which copies each argument through its setter without checks. toString prints
 * the inherited and own fields together.
 */
package com.dravanex.wspscale.model;

import com.dravanex.blecenter.base.BleCenterUser;
import com.dravanex.blecenter.constant.Gender;
import com.dravanex.wspscale.constant.WspAlgorithm;

public class WspScaleUser extends BleCenterUser {

    /**
     * Null until set; the remaining fields start at 0 or false.
     */
    private WspAlgorithm userAlgorithm;
    private int index;
    private int key;
    private boolean isAthlete;
    private boolean isPregnant;
    private boolean needRegister;
    private boolean isVisitor;

    /**
     * Private, so buildWspScaleUser is the only way to create one outside this class.
     */
    private WspScaleUser() {
    }

    public boolean checkValid() {
        return true;
    }

    /**
     * The first three keys come from fields inherited from BleCenterUser, so the output covers the
     * whole user; the algorithm is quoted, and it prints as the word null inside quotes when
     * unset.
     */
    @Override
    public String toString() {
        return "{" +
            "\"WspScaleUser\": {" +
            "\"gender\": \"" + gender + "\"" +
            ", \"age\":" + age +
            ", \"height\":" + height +
            ", \"userAlgorithm\": \"" + userAlgorithm + "\"" +
            ", \"index\":" + index +
            ", \"key\":" + key +
            ", \"isAthlete\":" + isAthlete +
            ", \"isPregnant\":" + isPregnant +
            ", \"needRegister\":" + needRegister +
            ", \"isVisitor\":" + isVisitor +
            '}' +
            '}';
    }

    public WspAlgorithm getUserAlgorithm() {
        return userAlgorithm;
    }

    public void setUserAlgorithm(WspAlgorithm userAlgorithm) {
        this.userAlgorithm = userAlgorithm;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public boolean isAthlete() {
        return isAthlete;
    }

    /**
     * The boolean setters drop the is prefix, so the JavaBeans properties are athlete, pregnant
     * and visitor.
     */
    public void setAthlete(boolean athlete) {
        isAthlete = athlete;
    }

    public boolean isPregnant() {
        return isPregnant;
    }

    public void setPregnant(boolean pregnant) {
        isPregnant = pregnant;
    }

    public boolean isNeedRegister() {
        return needRegister;
    }

    public void setNeedRegister(boolean needRegister) {
        this.needRegister = needRegister;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public void setVisitor(boolean visitor) {
        isVisitor = visitor;
    }

    /**
     * Arguments map to fields by position, not by name: userIndex goes to index, userKey to key
     * and isUserPregnant to pregnant. Nothing is validated, so a negative age or an index of 0 is
     * stored as given.
     */
    public static WspScaleUser buildWspScaleUser(Gender gender, int userAge, double userHeight,
                                                 WspAlgorithm userAlgorithm, int userIndex,
                                                 int userKey, boolean isAthlete,
                                                 boolean isUserPregnant,
                                                 boolean needRegister,
                                                 boolean isVisitor) {
        WspScaleUser wspScaleUser = new WspScaleUser();
        wspScaleUser.setGender(gender);
        wspScaleUser.setAge(userAge);
        wspScaleUser.setHeight(userHeight);
        wspScaleUser.setUserAlgorithm(userAlgorithm);
        wspScaleUser.setIndex(userIndex);
        wspScaleUser.setKey(userKey);
        wspScaleUser.setAthlete(isAthlete);
        wspScaleUser.setPregnant(isUserPregnant);
        wspScaleUser.setNeedRegister(needRegister);
        wspScaleUser.setVisitor(isVisitor);
        return wspScaleUser;
    }

}
