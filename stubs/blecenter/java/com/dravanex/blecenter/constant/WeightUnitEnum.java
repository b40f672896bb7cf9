// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.constant;

/**
 * Weight units a scale can show: kilogram, pound, stone, stone and pound, jin.
 */
public enum WeightUnitEnum {
    UNIT_KG,
    UNIT_LB,
    UNIT_ST,
    UNIT_ST_LB,
    UNIT_JIN,
}
