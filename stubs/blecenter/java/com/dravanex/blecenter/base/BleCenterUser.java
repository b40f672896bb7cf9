// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.base;

import com.dravanex.blecenter.constant.Gender;

/**
 * The person measured: gender, age in years and height in centimetres.
 */
public abstract class BleCenterUser {
    protected Gender gender;
    protected int age;
    protected double height;

    public boolean isMan() {
        return gender == Gender.MALE;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
