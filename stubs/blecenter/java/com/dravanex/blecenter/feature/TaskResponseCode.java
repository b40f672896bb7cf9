// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.feature;

/**
 * How a task ended: SUCCESS, or the failure the flow named.
 */
public enum TaskResponseCode {
    SUCCESS,
    SYNC_SCALE_TIME_FAIL,
    SET_UNIT_FAIL,
    DELETE_USER_FAIL,
    EXCEED_THE_MAX_NUM_OF_USERS,
    REGISTER_USER_FAIL,
    INCORRECT_USER_INDEX,
    INCORRECT_USER_SECRET_KEY,
    VISIT_USER_FAIL,
    PAIR_NET_FAIL_START_ERROR,
    PAIR_NET_FAIL_CONNECT_ERROR,
    IDENTIFY_USER_WEIGHT_FAIL,
    OVERWRITE_RESISTANCE_FAIL,
    SET_WEIGHT_SHOW_FAIL,
    SET_HEART_RATE_CONTROL_FAIL,
    FACTORY_DATA_RESET_FAIL,
    BLE_OTA_FAIL,
    BLE_OTA_FAIL_DUE_TO_LOW_BATTERY;

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
