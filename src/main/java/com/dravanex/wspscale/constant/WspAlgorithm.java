/*
 * Maps each body-composition algorithm to its own code and to two scale-side codes, one for normal
 * mode and one for athlete mode.
 */
package com.dravanex.wspscale.constant;

public enum WspAlgorithm {
    // 体重算法
    WEIGHT_ALGORITHM(1, 6,16),
    // 单频算法本身（一代算法）
    SINGLE_FREQUENCY_V1(2, 3, 13),
    // 双频算法本身（一代算法）
    DOUBLE_FREQUENCY_V1(3, 1, 11),
    // 双频算法本身（二代算法）
    DOUBLE_FREQUENCY_V2(4, 2,12),
    // 单频二代算法
    SINGLE_FREQUENCY_V2(5, 4, 14),
    // 单频三代算法
    SINGLE_FREQUENCY_V3(6, 5,15),
    // 八电极
    EIGHT_ELECTRODES(7, 7,7);

    private final int code;

    private final int scaleCode;

    private final int athleteScaleCode;

    WspAlgorithm(int code, int scaleCode,int athleteScaleCode) {
        this.code = code;
        this.scaleCode = scaleCode;
        this.athleteScaleCode = athleteScaleCode;
    }

    public int getCode() {
        return code;
    }

    /**
     * Chooses the athlete column when athlete is true. For example, SINGLE_FREQUENCY_V1 gives 13
     * for athletes and 3 otherwise, while EIGHT_ELECTRODES gives 7 either way.
     */
    public int getScaleCode(boolean athlete) {
        if (athlete) {
            return athleteScaleCode;
        } else {
            return scaleCode;
        }
    }
}
