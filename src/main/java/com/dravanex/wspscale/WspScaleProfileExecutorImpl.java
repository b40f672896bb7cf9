/*
 * Bridges the Android GATT callbacks of one scale connection to a flow controller and to the
 * WspScaleManager singleton. When service discovery succeeds, initCharacteristicBeanMap looks up
 * each known service and fills mCharacteristicBeanMap with CharacteristicBean entries keyed by the
 * TYPE_ string constants, then asks the flow controller to sync the scale time. Characteristic
 * reads and notifications both go to the flow controller's decode, connection events go to the
 * manager, and an MTU change starts a BLE OTA with the usable payload size. The package-private
 * commands (wifi, OTA, user list, unit, weight display) each forward to the flow controller, or
 * only log an error when it was never created.
 */
package com.dravanex.wspscale;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.abstraction.ProfileListener;
import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.model.CharacteristicBean;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleProfileExecutor;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.wspscale.constant.WspScaleUUID;
import com.dravanex.wspscale.model.WspScaleDevice;
import com.dravanex.wspscale.model.WspScaleUser;
import com.dravanex.wspscale.model.WspScaleWifiInfo;

import java.util.List;

/**
 * 设备操作实现类
 */
public class WspScaleProfileExecutorImpl extends BleProfileExecutor {
    /**
     * Keys into mCharacteristicBeanMap, and also the type string stored inside each
     * CharacteristicBean. A key is present only if initCharacteristicBeanMap found its service on
     * the last successful discovery, so a lookup by key can come back empty on scales that lack
     * that service.
     */
    public final static String TYPE_WEIGHT_MEASUREMENT_2A9D = "type_weight_measurement_2a9d";
    public final static String TYPE_WEIGHT_SCALE_FEATURE_2A9E = "type_weight_scale_feature_2a9e";
    public final static String TYPE_BODY_COMPOSITION_MEASUREMENT_2A9C = "type_body_composition_measurement_2a9c";
    public final static String TYPE_BODY_COMPOSITION_FEATURE_2A9B = "type_body_composition_feature_2a9b";
    /**
     * The FFE1 and FFE2 keys can be written twice in one discovery pass, first from the body
     * composition service and then from the eight service. Because the eight service block runs
     * later, its characteristics are the ones that stay in the map.
     */
    public final static String TYPE_BODY_COMPOSITION_READ_FFE1 = "type_body_composition_read_ffe1";
    public final static String TYPE_BODY_COMPOSITION_WRITE_FFE2 = "type_body_composition_write_ffe2";
    public final static String TYPE_CURRENT_TIME_2A2B = "type_current_time_2a2b";
    /**
     * By default these two keys hold FFF1 and FFF2 from the time service. When the eight service
     * is present they are overwritten with its FFE1 and FFE2 characteristics, so wifi reads and
     * writes then share the body composition read and write channels.
     */
    public final static String TYPE_WIFI_READ = "type_wifi_read";
    public final static String TYPE_WIFI_WRITE = "type_wifi_write";
    public final static String TYPE_GENDER_2A8C = "type_gender_2a8c";
    public final static String TYPE_AGE_2A80 = "type_age_2a80";
    public final static String TYPE_BIRTHDAY_2A85 = "type_birthday_2a85";
    public final static String TYPE_HEIGHT_2A8E = "type_height_2a8e";
    public final static String TYPE_USER_CONTROL_2A9F = "type_user_control_2a9f";
    public final static String TYPE_METHOD_2AFF = "type_method_2aff";
    public final static String TYPE_SN_2A25 = "type_sn_2a25";
    //ota
    public final static String TYPE_RECV_FW_CHAR_8020 = "type_recv_fw_char_8020";
    /**
     * OTA keys, filled only from the OTA service. The 8020, 8022 and 8023 entries are registered
     * as notify plus write, and 8021 as notify plus read.
     */
    public final static String TYPE_PROGRESS_BAR_CHAR_8021 = "type_progress_bar_char_8021";
    public final static String TYPE_COMMAND_CHAR_8022 = "type_command_char_8022";
    public final static String TYPE_CUSTOMER_CHAR_8023 = "type_customer_char_8023";

    //简单数据服务
    public final static String TYPE_SIMPLE_DATA_WRITE_FFA1 = "type_simple_data_write_ffa1";
    /**
     * Keys for the simple data service. That service alone is enough for initCharacteristicBeanMap
     * to go on when the weight service is absent. Data and wifi each get a separate write and
     * notify pair here.
     */
    public final static String TYPE_SIMPLE_DATA_NOTIFY_FFA2 = "type_simple_data_notify_ffa2";
    public final static String TYPE_SIMPLE_WIFI_WRITE_FFA3 = "type_simple_wifi_write_ffa3";
    public final static String TYPE_SIMPLE_WIFI_NOTIFY_FFA4 = "type_simple_wifi_notify_ffa4";

    /**
     * At this point only the superclass constructor has run, so mFlowController can only be
     * non-null if it was set during super construction. The operation is handed over only in that
     * case and is dropped otherwise.
     */
    protected WspScaleProfileExecutorImpl(Context context, WspScaleDevice targetWspScale, Operation operation) {
        super(context, targetWspScale);
        if (null != mFlowController) {
            ((WspFlowController) mFlowController).passOperation(operation);
        }
    }

    /**
     * Used as the log tag for every message this executor writes through QNLogger.
     */
    @Override
    public String getModuleTag() {
        return "WspScale";
    }

    /**
     * Unregisters this executor from the manager by the device MAC and this instance, so the
     * manager can match the exact executor it holds. Nothing happens when the manager instance is
     * null.
     */
    protected void removeSelfFromManager() {
        WspScaleManager manager = WspScaleManager.getInstance(mContext);
        if (null != manager) {
            manager.removeDevice(mTargetBaseDevice.getMac(), this);
        }
    }

    /**
     * Creates the flow controller only when the target device exists and is a WspScaleDevice. On
     * either failure it logs and returns, leaving mFlowController untouched, and every command
     * method below then only logs an error.
     */
    protected void initFlowController() {

        if (mTargetBaseDevice == null) {
            QNLogger.logE(getModuleTag(), "设备连接对象为空!");
            return;
        }
        if (!(mTargetBaseDevice instanceof WspScaleDevice)) {
            QNLogger.logE(getModuleTag(), "设备连接对象类型错误!");
            return;
        }

        // The controller receives this executor so it can call back, for example into
        // noticeAllowInteract, and it receives the typed device it drives.
        mFlowController = new WspFlowController(this.mContext, this, (WspScaleDevice) mTargetBaseDevice);

    }

    @Override
    protected void initProfileListener() {

        // The listener sends connection state to the manager and data to the flow controller. The
        // device casts to WspScaleDevice assume that this executor was built for a WspScaleDevice.
        mProfileListener = new ProfileListener() {
            @Override
            public void onConnected(BluetoothGatt gatt, BaseDevice device) {
                QNLogger.logD(getModuleTag(), "设备已连接");
                // The manager is fetched again in every callback and skipped if null, so a missing
                // manager silently drops the event.
                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                if (null != manager) {
                    manager.onConnected((WspScaleDevice) device);
                }
            }

            @Override
            public void onDisconnected(BaseDevice device) {
                QNLogger.logD(getModuleTag(), "设备已断开");
                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                if (null != manager) {
                    manager.onDisconnected((WspScaleDevice) device);
                }
            }

            @Override
            public void onConnectFail(BaseDevice device) {
                QNLogger.logD(getModuleTag(), "连接设备失败");
                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                if (null != manager) {
                    manager.onConnectFail((WspScaleDevice) device);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                QNLogger.logD(getModuleTag(), "onServicesDiscovered status: " + status);
                // A failed or null discovery leaves mCharacteristicBeanMap as it was, and no time
                // sync is started.
                if (null == gatt || status != BluetoothGatt.GATT_SUCCESS) {
                    return;
                }
                initCharacteristicBeanMap(gatt);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Read results and notifications both go into the same decode method, so the flow
                // controller handles a read response and a pushed value alike. Its status is not
                // checked here.
                if (null != mFlowController && characteristic != null) {
                    mFlowController.decode(characteristic);
                }
            }


            // Write completions are ignored here, so nothing in this class waits for a write to be
            // acknowledged before the next step.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                if (null != mFlowController && characteristic != null) {
                    mFlowController.decode(characteristic);
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                if (null == gatt || null == descriptor) {
                    return;
                }
                QNLogger.logD(getModuleTag(), "onDescriptorRead status: " + status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                if (null == gatt) {
                    return;
                }
                QNLogger.logD(getModuleTag(), "onReliableWriteCompleted status: " + status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                if (null == gatt) {
                    return;
                }
                QNLogger.logD(getModuleTag(), "onReadRemoteRssi rssi:" + rssi + " status: " + status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                if (null == gatt) {
                    return;
                }
                QNLogger.logD(getModuleTag(), "onMtuChanged mtu:" + mtu + " status: " + status);
                // The usable payload is the negotiated MTU minus the 3-byte ATT header. For
                // example, mtu 247 gives 244 bytes per packet. On failure it falls back to 20,
                // which is the default 23-byte MTU minus the same header. This value is what
                // starts the OTA transfer.
                int useMtu = status == BluetoothGatt.GATT_SUCCESS ? mtu - 3 : 20;
                if (null != mFlowController) {
                    ((WspFlowControl) mFlowController).startBleOta(useMtu);
                }

            }

            @Override
            public void onServiceChanged(@NonNull BluetoothGatt gatt) {
                QNLogger.logD(getModuleTag(), "onServiceChanged");
            }

        };
    }

    /**
     * Runs after a successful discovery. It needs at least the weight service or the simple data
     * service, and it fills one group of entries per service that is present. Blocks run in a
     * fixed order, and later blocks overwrite earlier keys, which matters for the eight service.
     * It ends by asking the flow controller to sync the scale time.
     */
    protected void initCharacteristicBeanMap(BluetoothGatt gatt) {
        BluetoothGattService weightService = gatt.getService(WspScaleUUID.WEIGHT_SERVICE_181D.getUUID());
        BluetoothGattService bodyService = gatt.getService(WspScaleUUID.BODY_COMPOSITION_SERVICE_181B.getUUID());
        BluetoothGattService timeService = gatt.getService(WspScaleUUID.TIME_SERVICE_1805.getUUID());
        BluetoothGattService settingService = gatt.getService(WspScaleUUID.USER_DATA_SERVICE_181C.getUUID());
        BluetoothGattService snService = gatt.getService(WspScaleUUID.DEVICE_INFORMATION_SERVICE_180A.getUUID());
        BluetoothGattService simpleDataService = gatt.getService(WspScaleUUID.SIMPLE_DATA_SERVICE_FFA0.getUUID());
        BluetoothGattService otaService = gatt.getService(WspScaleUUID.OTA_SERVICES_8018.getUUID());
        BluetoothGattService eightService = gatt.getService(WspScaleUUID.EIGHT_CUSTOMIZE_SERVICES.getUUID());


        // Returning before clear() means that a scale with neither required service keeps whatever
        // map an earlier discovery produced.
        if (null == weightService && null == simpleDataService) {
            QNLogger.logE(getModuleTag(), "找不到适配的协议");
            return;
        }

        // Clearing first drops entries left over from a previous discovery, so services that have
        // disappeared do not stay mapped.
        mCharacteristicBeanMap.clear();

        if (null != weightService) {
            String log = "发现服务: " + ConvertUtils.uuidClip(weightService.getUuid()) + " (" + weightService.getUuid() + ")";
            QNLogger.logI(getModuleTag(), log);
            BluetoothGattCharacteristic characteristic2A9D = weightService.getCharacteristic(WspScaleUUID.WEIGHT_CHARACTERISTIC_2A9D.getUUID());
            BluetoothGattCharacteristic characteristic2A9E = weightService.getCharacteristic(WspScaleUUID.WEIGHT_CHARACTERISTIC_2A9E.getUUID());
            // BluetoothGattService.getCharacteristic returns null when the characteristic is
            // missing, and the bean is still stored with that null. Code that reads these beans
            // must expect a null characteristic. The mode bits say how each characteristic is
            // used, here indication for measurements and read for the feature.
            mCharacteristicBeanMap.put(TYPE_WEIGHT_MEASUREMENT_2A9D, new CharacteristicBean(CharacteristicBean.Mode.INDICATION.value(), TYPE_WEIGHT_MEASUREMENT_2A9D, characteristic2A9D));
            mCharacteristicBeanMap.put(TYPE_WEIGHT_SCALE_FEATURE_2A9E, new CharacteristicBean(CharacteristicBean.Mode.READ.value(), TYPE_WEIGHT_SCALE_FEATURE_2A9E, characteristic2A9E));
        }

        if (null != bodyService) {
            String log = "发现服务: " + ConvertUtils.uuidClip(bodyService.getUuid()) + " (" + bodyService.getUuid() + ")";
            QNLogger.logI(getModuleTag(), log);
            BluetoothGattCharacteristic characteristic2A9C = bodyService.getCharacteristic(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_2A9C.getUUID());
            BluetoothGattCharacteristic characteristic2A9B = bodyService.getCharacteristic(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_2A9B.getUUID());
            BluetoothGattCharacteristic characteristicFFE1 = bodyService.getCharacteristic(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_FFE1.getUUID());
            BluetoothGattCharacteristic characteristicFFE2 = bodyService.getCharacteristic(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_FFE2.getUUID());
            mCharacteristicBeanMap.put(TYPE_BODY_COMPOSITION_MEASUREMENT_2A9C, new CharacteristicBean(CharacteristicBean.Mode.INDICATION.value(), TYPE_BODY_COMPOSITION_MEASUREMENT_2A9C, characteristic2A9C));
            mCharacteristicBeanMap.put(TYPE_BODY_COMPOSITION_FEATURE_2A9B, new CharacteristicBean(CharacteristicBean.Mode.READ.value(), TYPE_BODY_COMPOSITION_FEATURE_2A9B, characteristic2A9B));
            // Mode values are combined with bitwise OR, so one bean can hold several modes, here
            // notify and read.
            mCharacteristicBeanMap.put(TYPE_BODY_COMPOSITION_READ_FFE1, new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.READ.value(), TYPE_BODY_COMPOSITION_READ_FFE1, characteristicFFE1));
            mCharacteristicBeanMap.put(TYPE_BODY_COMPOSITION_WRITE_FFE2, new CharacteristicBean(CharacteristicBean.Mode.WRITE.value(), TYPE_BODY_COMPOSITION_WRITE_FFE2, characteristicFFE2));
        }

        if (null != timeService) {
            String log = "发现服务: " + ConvertUtils.uuidClip(timeService.getUuid()) + " (" + timeService.getUuid() + ")";
            QNLogger.logI(getModuleTag(), log);
            BluetoothGattCharacteristic characteristic2A2B = timeService.getCharacteristic(WspScaleUUID.TIME_CHARACTERISTIC_2A2B.getUUID());
            BluetoothGattCharacteristic characteristicFFF1 = timeService.getCharacteristic(WspScaleUUID.TIME_CHARACTERISTIC_FFF1.getUUID());
            BluetoothGattCharacteristic characteristicFFF2 = timeService.getCharacteristic(WspScaleUUID.TIME_CHARACTERISTIC_FFF2.getUUID());
            // Current time gets notify, read and write together, because the same characteristic
            // is both read from the scale and written to it.
            mCharacteristicBeanMap.put(TYPE_CURRENT_TIME_2A2B, new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_CURRENT_TIME_2A2B, characteristic2A2B));
            mCharacteristicBeanMap.put(TYPE_WIFI_READ, new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.READ.value(), TYPE_WIFI_READ, characteristicFFF1));
            mCharacteristicBeanMap.put(TYPE_WIFI_WRITE, new CharacteristicBean(CharacteristicBean.Mode.WRITE.value(), TYPE_WIFI_WRITE, characteristicFFF2));
        }

        if (null != settingService) {
            String log = "发现服务: " + ConvertUtils.uuidClip(settingService.getUuid()) + " (" + settingService.getUuid() + ")";
            QNLogger.logI(getModuleTag(), log);
            BluetoothGattCharacteristic characteristic2A8C = settingService.getCharacteristic(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A8C.getUUID());
            BluetoothGattCharacteristic characteristic2A80 = settingService.getCharacteristic(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A80.getUUID());
            BluetoothGattCharacteristic characteristic2A85 = settingService.getCharacteristic(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A85.getUUID());
            BluetoothGattCharacteristic characteristic2A8E = settingService.getCharacteristic(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A8E.getUUID());
            BluetoothGattCharacteristic characteristic2A9F = settingService.getCharacteristic(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A9F.getUUID());
            BluetoothGattCharacteristic characteristic2AFF = settingService.getCharacteristic(WspScaleUUID.USER_DATA_CHARACTERISTIC_2AFF.getUUID());
            mCharacteristicBeanMap.put(TYPE_GENDER_2A8C, new CharacteristicBean(CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_GENDER_2A8C, characteristic2A8C));
            mCharacteristicBeanMap.put(TYPE_AGE_2A80, new CharacteristicBean(CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_AGE_2A80, characteristic2A80));
            mCharacteristicBeanMap.put(TYPE_BIRTHDAY_2A85, new CharacteristicBean(CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_BIRTHDAY_2A85, characteristic2A85));
            mCharacteristicBeanMap.put(TYPE_HEIGHT_2A8E, new CharacteristicBean(CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_HEIGHT_2A8E, characteristic2A8E));
            // User control is the only user-data entry that also takes indication, so the
            // responses to user commands arrive as indications on this characteristic.
            mCharacteristicBeanMap.put(TYPE_USER_CONTROL_2A9F, new CharacteristicBean(CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value() | CharacteristicBean.Mode.INDICATION.value(), TYPE_USER_CONTROL_2A9F, characteristic2A9F));
            mCharacteristicBeanMap.put(TYPE_METHOD_2AFF, new CharacteristicBean(CharacteristicBean.Mode.READ.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_METHOD_2AFF, characteristic2AFF));

        }

        if (null != snService) {
            String log = "发现服务: " + ConvertUtils.uuidClip(snService.getUuid()) + " (" + snService.getUuid() + ")";
            QNLogger.logI(getModuleTag(), log);
            BluetoothGattCharacteristic snCharacteristic = snService.getCharacteristic(WspScaleUUID.DEVICE_INFORMATION_CHARACTERISTIC_2A25.getUUID());
            mCharacteristicBeanMap.put(TYPE_SN_2A25, new CharacteristicBean(CharacteristicBean.Mode.READ.value(), TYPE_SN_2A25, snCharacteristic));
        }

        if (null != simpleDataService) {
            String log = "发现服务: " + ConvertUtils.uuidClip(simpleDataService.getUuid()) + " (" + simpleDataService.getUuid() + ")";
            QNLogger.logI(getModuleTag(), log);
            BluetoothGattCharacteristic wspWriteChar = simpleDataService.getCharacteristic(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA1.getUUID());
            BluetoothGattCharacteristic wspReadChar = simpleDataService.getCharacteristic(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA2.getUUID());
            BluetoothGattCharacteristic wifiWriteChar = simpleDataService.getCharacteristic(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA3.getUUID());
            BluetoothGattCharacteristic wifiReadChar = simpleDataService.getCharacteristic(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA4.getUUID());
            mCharacteristicBeanMap.put(TYPE_SIMPLE_DATA_WRITE_FFA1, new CharacteristicBean(CharacteristicBean.Mode.WRITE.value(), TYPE_SIMPLE_DATA_WRITE_FFA1, wspWriteChar));
            mCharacteristicBeanMap.put(TYPE_SIMPLE_DATA_NOTIFY_FFA2, new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value(), TYPE_SIMPLE_DATA_NOTIFY_FFA2, wspReadChar));
            mCharacteristicBeanMap.put(TYPE_SIMPLE_WIFI_WRITE_FFA3, new CharacteristicBean(CharacteristicBean.Mode.WRITE.value(), TYPE_SIMPLE_WIFI_WRITE_FFA3, wifiWriteChar));
            mCharacteristicBeanMap.put(TYPE_SIMPLE_WIFI_NOTIFY_FFA4, new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value(), TYPE_SIMPLE_WIFI_NOTIFY_FFA4, wifiReadChar));
        }

        if (null != otaService) {
            String log = "发现服务: " + ConvertUtils.uuidClip(otaService.getUuid()) + " (" + otaService.getUuid() + ")";
            QNLogger.logI(getModuleTag(), log);
            BluetoothGattCharacteristic recvFwChar = otaService.getCharacteristic(WspScaleUUID.OTA_CHARACTERISTIC_8020.getUUID());
            BluetoothGattCharacteristic progressBarChar = otaService.getCharacteristic(WspScaleUUID.OTA_CHARACTERISTIC_8021.getUUID());
            BluetoothGattCharacteristic commandChar = otaService.getCharacteristic(WspScaleUUID.OTA_CHARACTERISTIC_8022.getUUID());
            BluetoothGattCharacteristic customerChar = otaService.getCharacteristic(WspScaleUUID.OTA_CHARACTERISTIC_8023.getUUID());

            mCharacteristicBeanMap.put(TYPE_RECV_FW_CHAR_8020, new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_RECV_FW_CHAR_8020, recvFwChar));
            mCharacteristicBeanMap.put(TYPE_PROGRESS_BAR_CHAR_8021, new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.READ.value(), TYPE_PROGRESS_BAR_CHAR_8021, progressBarChar));
            mCharacteristicBeanMap.put(TYPE_COMMAND_CHAR_8022, new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_COMMAND_CHAR_8022, commandChar));
            mCharacteristicBeanMap.put(TYPE_CUSTOMER_CHAR_8023, new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.WRITE.value(), TYPE_CUSTOMER_CHAR_8023, customerChar));
        }

        // Runs after the body composition and time blocks on purpose in effect. It replaces the
        // FFE1 and FFE2 entries and points both wifi keys at those same two characteristics. As a
        // result, one FFE1 characteristic object sits under two keys with identical modes.
        if (null != eightService) {
            String log = "发现服务: " + ConvertUtils.uuidClip(eightService.getUuid()) + " (" + eightService.getUuid() + ")";
            QNLogger.logI(getModuleTag(), log);

            BluetoothGattCharacteristic characteristicFFE1 = eightService.getCharacteristic(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_FFE1.getUUID());
            BluetoothGattCharacteristic characteristicFFE2 = eightService.getCharacteristic(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_FFE2.getUUID());
            mCharacteristicBeanMap.put(TYPE_BODY_COMPOSITION_READ_FFE1, new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.READ.value(), TYPE_BODY_COMPOSITION_READ_FFE1, characteristicFFE1));
            mCharacteristicBeanMap.put(TYPE_BODY_COMPOSITION_WRITE_FFE2, new CharacteristicBean(CharacteristicBean.Mode.WRITE.value(), TYPE_BODY_COMPOSITION_WRITE_FFE2, characteristicFFE2));
            mCharacteristicBeanMap.put(TYPE_WIFI_READ, new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value() | CharacteristicBean.Mode.READ.value(), TYPE_WIFI_READ, characteristicFFE1));
            mCharacteristicBeanMap.put(TYPE_WIFI_WRITE, new CharacteristicBean(CharacteristicBean.Mode.WRITE.value(), TYPE_WIFI_WRITE, characteristicFFE2));
        }

        // The time sync is requested only after the map has been fully rebuilt, so the flow
        // controller finds its characteristics by key. It is skipped when no controller was
        // created.
        if (null != mFlowController) {
            ((WspFlowControl) mFlowController).syncScaleTime();
        }

    }


    /**
     * Called once the flow controller judges that the scale is ready. It passes the result code
     * and this device to the manager, and drops both if the manager is null.
     */
    public void noticeAllowInteract(TaskResponseCode code) {
        QNLogger.logD(getModuleTag(), "通知外部设备已允许交互");
        WspScaleManager manager = WspScaleManager.getInstance(mContext);
        if (null != manager) {
            manager.onDeviceAllowInteract(code, (WspScaleDevice) mTargetBaseDevice);
        }
    }

    /**
     * The wifi info is handed over unchanged. Without a flow controller the request is only
     * logged, and the caller gets no other failure signal.
     */
    void sendWifiInfo(WspScaleWifiInfo wspScaleWifiInfo) {
        if (null != mFlowController) {
            ((WspFlowControl) mFlowController).sendWifiInfo(wspScaleWifiInfo);
        } else {
            QNLogger.logE(getModuleTag(), "流程控制类未初始化!");
        }
    }

    /**
     * Forwards the OTA version and file bytes. The actual transfer is started later in
     * onMtuChanged through startBleOta with the negotiated payload size.
     */
    void applyBleOta(int otaVer, byte[] otaFileData) {
        if (null != mFlowController) {
            ((WspFlowControl) mFlowController).applyBleOta(otaVer, otaFileData);
        } else {
            QNLogger.logE(getModuleTag(), "流程控制类未初始化!");
        }
    }

    /**
     * Passes the index list straight to deleteUsers with no checks here. Empty, null or duplicate
     * indexes are left to the flow controller to handle.
     */
    void deleteUserList(List<Integer> indexes) {
        if (null != mFlowController) {
            ((WspFlowControl) mFlowController).deleteUsers(indexes);
        } else {
            QNLogger.logE(getModuleTag(), "流程控制类未初始化!");
        }
    }

    /**
     * Forwards the target unit. As with the other commands, a missing controller only produces a
     * log line.
     */
    void setScaleUnit(WeightUnitEnum targetWeightUnit) {
        if (null != mFlowController) {
            ((WspFlowControl) mFlowController).setScaleUnit(targetWeightUnit);
        } else {
            QNLogger.logE(getModuleTag(), "流程控制类未初始化!");
        }
    }

    /**
     * Forwards the user model to the flow controller, which decides whether to register a new user
     * or visit an existing one.
     */
    void registerOrVisitUser(WspScaleUser wspScaleUser) {
        if (null != mFlowController) {
            ((WspFlowControl) mFlowController).registerOrVisitUser(wspScaleUser);
        } else {
            QNLogger.logE(getModuleTag(), "流程控制类未初始化!");
        }
    }

    /**
     * Forwards the weight display flag. Without a controller nothing is sent and only an error is
     * logged.
     */
    void setWeightShow(boolean show) {
        if (null != mFlowController) {
            ((WspFlowControl) mFlowController).setWeightShow(show);
        } else {
            QNLogger.logE(getModuleTag(), "流程控制类未初始化!");
        }
    }
}
