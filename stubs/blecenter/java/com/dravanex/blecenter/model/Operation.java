// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.model;

import com.dravanex.blecenter.constant.WeightUnitEnum;

/**
 * The options an app connects with: the weight unit the scale should show.
 */
public class Operation {
    private WeightUnitEnum weightUnit;

    public WeightUnitEnum getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(WeightUnitEnum weightUnit) {
        this.weightUnit = weightUnit;
    }

    @Override
    public String toString() {
        return "{" +
            "\"Operation\": {" +
            "\"weightUnit\": \"" + weightUnit + "\"" +
            '}' +
            '}';
    }
}
