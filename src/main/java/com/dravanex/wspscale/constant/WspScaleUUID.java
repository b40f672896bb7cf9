/*
 * Lists the Bluetooth service and characteristic UUIDs used with the scale. Comments group them
 * into weight, body composition, device information, time, user data, OTA, a simple-data set and
 * an eight-electrode service. All follow the Bluetooth base UUID form, with the 16-bit short ID in
 * the first field. Each constant wraps a UUID parsed once when the enum class initialises and
 * returned by getUUID.
 */
package com.dravanex.wspscale.constant;

import java.util.UUID;

public enum WspScaleUUID {
    //体脂秤
    WEIGHT_SERVICE_181D(UUID.fromString("0000181d-0000-1000-8000-00805f9b34fb")),
    /**
     * Within the standard Weight Scale service 181D, 2A9D is Weight Measurement and 2A9E is Weight
     * Scale Feature.
     */
    WEIGHT_CHARACTERISTIC_2A9D(UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb")),
    WEIGHT_CHARACTERISTIC_2A9E(UUID.fromString("00002a9e-0000-1000-8000-00805f9b34fb")),
    //体成分测量
    BODY_COMPOSITION_SERVICE_181B(UUID.fromString("0000181b-0000-1000-8000-00805f9b34fb")),
    /**
     * Within the standard Body Composition service 181B, 2A9C is Body Composition Measurement and
     * 2A9B is Body Composition Feature.
     */
    BODY_COMPOSITION_CHARACTERISTIC_2A9C(UUID.fromString("00002a9c-0000-1000-8000-00805f9b34fb")),
    BODY_COMPOSITION_CHARACTERISTIC_2A9B(UUID.fromString("00002a9b-0000-1000-8000-00805f9b34fb")),
    /**
     * FFE1 and FFE2 are listed under the body-composition comment, while FFE0 is declared
     * separately as the eight-electrode service.
     */
    BODY_COMPOSITION_CHARACTERISTIC_FFE1(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")),
    BODY_COMPOSITION_CHARACTERISTIC_FFE2(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb")),
    //设备信息
    DEVICE_INFORMATION_SERVICE_180A(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")),
    /**
     * 2A25 is the standard Serial Number String characteristic.
     */
    DEVICE_INFORMATION_CHARACTERISTIC_2A25(UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb")),
    //时间配置
    TIME_SERVICE_1805(UUID.fromString("00001805-0000-1000-8000-00805f9b34fb")),
    TIME_CHARACTERISTIC_2A2B(UUID.fromString("00002a2b-0000-1000-8000-00805f9b34fb")),
    TIME_CHARACTERISTIC_FFF1(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")),
    TIME_CHARACTERISTIC_FFF2(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")),
    //用户数据
    USER_DATA_SERVICE_181C(UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb")),
    /**
     * The enum records no link between a characteristic and its service, since the groupings are
     * comments only. Callers must pair the right service and characteristic UUIDs themselves.
     */
    USER_DATA_CHARACTERISTIC_2A8C(UUID.fromString("00002a8c-0000-1000-8000-00805f9b34fb")),
    USER_DATA_CHARACTERISTIC_2A80(UUID.fromString("00002a80-0000-1000-8000-00805f9b34fb")),
    USER_DATA_CHARACTERISTIC_2A85(UUID.fromString("00002a85-0000-1000-8000-00805f9b34fb")),
    USER_DATA_CHARACTERISTIC_2A8E(UUID.fromString("00002a8e-0000-1000-8000-00805f9b34fb")),
    USER_DATA_CHARACTERISTIC_2A9F(UUID.fromString("00002a9f-0000-1000-8000-00805f9b34fb")),
    USER_DATA_CHARACTERISTIC_2AFF(UUID.fromString("00002aff-0000-1000-8000-00805f9b34fb")),
    //OTA
    OTA_SERVICES_8018(UUID.fromString("00008018-0000-1000-8000-00805f9b34fb")),
    OTA_CHARACTERISTIC_8020(UUID.fromString("00008020-0000-1000-8000-00805f9b34fb")),
    OTA_CHARACTERISTIC_8021(UUID.fromString("00008021-0000-1000-8000-00805f9b34fb")),
    OTA_CHARACTERISTIC_8022(UUID.fromString("00008022-0000-1000-8000-00805f9b34fb")),
    OTA_CHARACTERISTIC_8023(UUID.fromString("00008023-0000-1000-8000-00805f9b34fb")),
    SIMPLE_DATA_SERVICE_FFA0(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb")),
    SIMPLE_DATA_CHARACTERISTIC_FFA1(UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb")),
    SIMPLE_DATA_CHARACTERISTIC_FFA2(UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb")),
    SIMPLE_DATA_CHARACTERISTIC_FFA3(UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb")),
    SIMPLE_DATA_CHARACTERISTIC_FFA4(UUID.fromString("0000ffa4-0000-1000-8000-00805f9b34fb")),
    //八电极
    EIGHT_CUSTOMIZE_SERVICES(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")),
    ;

    private final UUID uuid;

    WspScaleUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
