/*
 * Drives the Bluetooth conversation with a WSP scale. It builds command frames and queues them on
 * the profile executor as write, read, enable and compose tasks, and decode routes incoming
 * characteristic values to the decoder, the executor or WspScaleManager callbacks. A simple WSP
 * scale sends commands on FFA1/FFA3 and answers on FFA2/FFA4; other scales use FFE2/FFE1, the wifi
 * characteristics and separate user-data characteristics. Setup is a chain driven by response
 * callbacks: syncScaleTime, then readDeviceSupportInfo when supported, then setScaleUnit, which
 * ends by allowing interaction, so passOperation must run first. Firmware update keeps its state
 * in the sector and block fields: applyBleOta stores and splits the file, startBleOta sends the
 * start frame, postOTAFileData walks sectors and blocks from its own write callbacks, and
 * finishBleOta closes the session.
 */
package com.dravanex.wspscale;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.ComposeTask;
import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.feature.request.EnableRequest;
import com.dravanex.blecenter.feature.request.ReadRequest;
import com.dravanex.blecenter.feature.request.WriteRequest;
import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.wspscale.constant.RouterMode;
import com.dravanex.wspscale.constant.WspScaleDataType;
import com.dravanex.wspscale.constant.WspScaleUUID;
import com.dravanex.wspscale.model.WspScaleData;
import com.dravanex.wspscale.model.WspScaleDevice;
import com.dravanex.wspscale.model.WspScaleSupportInfo;
import com.dravanex.wspscale.model.WspScaleUser;
import com.dravanex.wspscale.model.WspScaleWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * wsp秤流程控制
 */

public class WspFlowController extends WspFlowControl {

    /**
     * Firmware image cut into 4096-byte slices by initSectors, in file order; only the final slice
     * may be shorter. Cleared when a new split starts and on failure.
     */
    private ArrayList<byte[]> sectors = new ArrayList<>();
    /**
     * Index into sectors of the slice being sent. postOTAFileData calls finishBleOta once it
     * reaches sectors.size(). It goes out as the first two header bytes, low byte first, so only
     * its low 16 bits reach the scale.
     */
    private int nowPostSectorIndex;

    /**
     * Blocks of the current sector only, sized useMtu - 3. They are rebuilt for every sector.
     */
    private ArrayList<byte[]> blocks = new ArrayList<>();
    /**
     * Position in blocks of the next block to send; reset to zero whenever a sector is confirmed
     * or the update fails.
     */
    private int nowPostBlockIndex;

    /**
     * Whole firmware file, stored only after the scale accepts the 0x12 request in applyBleOta;
     * startBleOta does nothing while it is null.
     */
    private byte[] otaFileData;
    /**
     * MTU value handed to startBleOta; initBlocks subtracts the three header bytes from it to size
     * each block.
     */
    private int useMtu;

    /**
     * Hands all three collaborators to WspFlowControl unchanged; this class adds no setup of its
     * own.
     */
    protected WspFlowController(Context context, WspScaleProfileExecutorImpl profileExecutor, WspScaleDevice device) {
        super(context, profileExecutor, device);
    }

    /**
     * Routes one notification or read result by its characteristic UUID and, on framed channels,
     * by its first byte. Frames that answer a queued response request go to
     * mProfileExecutor.onResponseHead so the waiting task can complete. Measurement frames are
     * decoded and, once the decoder marks a record complete, forwarded to WspScaleManager by data
     * type. Wifi scan and pairing frames are decoded and acknowledged right here. Values from
     * unlisted UUIDs or with unlisted first bytes are ignored.
     */
    @Override
    public void decode(BluetoothGattCharacteristic characteristic) {
        // A null characteristic or a null value is logged and dropped, so nothing below
        // dereferences it.
        if (null == characteristic) {
            QNLogger.logE("WspScale", "Decoder 收到的特征值为 null");
            return;
        }

        UUID uuid = characteristic.getUuid();
        // The shortened UUID is used only in the log line below; all matching uses the full UUID.
        String uuidShort = ConvertUtils.uuidClip(uuid);
        byte[] value = characteristic.getValue();

        if (null == value) {
            QNLogger.logE("WspScale", "Decoder 收到的 data 为 null");
            return;
        }

        QNLogger.logI("WspScale", uuidShort + "       收到: " + ConvertUtils.bytes2HexString(value));

        // Simple-scale data channel. 0xA1, 0xA3, 0xA7 and 0xAF are the first bytes that
        // syncScaleTime, registerOrVisitUser and deleteUsers, setScaleUnit and
        // readDeviceSupportInfo wait for on FFA2, so those frames go to the executor rather than
        // the decoder.
        if (uuid.equals(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA2.getUUID())) {
            switch (value[0]) {
                case (byte) 0xA1:
                case (byte) 0xA3:
                case (byte) 0xA7:
                case (byte) 0xAF:
                    mProfileExecutor.onResponseHead(value, uuid);
                    break;
                case (byte) 0xA4: {
                    // The decoder may return null or a partial record; callbacks fire only for a
                    // record it marks as complete. Data types other than the three listed produce
                    // no callback here.
                    WspScaleData data = mDecoder.decodeSimple0xA4(value, mDevice);

                    if (null != data && data.isFullComposeData()) {
                        WspScaleManager manager = WspScaleManager.getInstance(mContext);

                        if (null != manager) {
                            if (data.getDataType() == WspScaleDataType.REAL_TIME_WEIGHT) {
                                manager.onGetRealTimeData(data, mDevice);
                            } else if (data.getDataType() == WspScaleDataType.MEASURING_FAT) {
                                manager.onGetMeasuringFatData(data, mDevice);
                            } else if (data.getDataType() == WspScaleDataType.MEASURING_HEART) {
                                manager.onGetMeasuringHeartData(data, mDevice);
                            }
                        }
                    }
                    break;
                }
                case (byte) 0xA5: {
                    WspScaleData data = mDecoder.decodeSimple0xA5(value, mDevice);

                    if (null != data && data.isFullComposeData()) {
                        WspScaleManager manager = WspScaleManager.getInstance(mContext);

                        if (data.getDataType() == WspScaleDataType.MEASURE_END && null != manager) {
                            // Stored records are flushed to the manager before the
                            // end-of-measurement result, so they reach it first.
                            checkIfNeedSendStorageDataList();

                            manager.onGetMeasureEndData(data, mDevice);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (uuid.equals(WspScaleUUID.USER_DATA_CHARACTERISTIC_2A9F.getUUID())) {
            // Every value on the user-control characteristic is treated as a response head; the
            // register and visit requests in this class match them on 0x20 followed by 0x01 or
            // 0x02.
            mProfileExecutor.onResponseHead(value, uuid);
        } else if (uuid.equals(WspScaleUUID.TIME_CHARACTERISTIC_FFF1.getUUID()) ||
                uuid.equals(WspScaleUUID.SIMPLE_DATA_CHARACTERISTIC_FFA4.getUUID())) {
            // Wifi channel, reached here through either the FFF1 UUID or the simple FFA4 notify
            // UUID. 0x56 is decoded and acknowledged with 0x57, 0x58 is acknowledged with 0x59,
            // and the odd bytes 0x61 to 0x73 answer the steps that sendWifiInfo queues.
            switch (value[0]) {
                case 0x56:
                    mDecoder.decode0x56(value);
                    replyReceivedSSID();
                    break;
                case 0x58:
                    replyEndWifiScan();
                    break;
                case 0x61:
                case 0x63:
                case 0x65:
                case 0x67:
                case 0x69:
                case 0x6B:
                case 0x6F:
                case 0x71:
                case 0x73:
                    mProfileExecutor.onResponseHead(value, uuid);
                    break;
                case 0x74: {
                    // 0x74 carries the pairing result. The 0x75 acknowledgement is queued before
                    // the manager callback, and both happen only when the manager instance exists.
                    boolean result = mDecoder.decode0x74(value);
                    QNLogger.logD("WspScale", "配网结果: " + result);
                    WspScaleManager manager = WspScaleManager.getInstance(mContext);
                    if (null != manager) {
                        replyReceivedPairNetResult();
                        if (result) {
                            manager.onPairNetSuccess(mDevice);
                        } else {
                            manager.onPairNetFail(mDevice);
                        }

                    }
                    break;
                }
                default:
                    break;
            }
        } else if (uuid.equals(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_FFE1.getUUID())) {
            // Body-composition channel of the non-simple scales. Its response frames start with
            // 0x20 and carry the request's command byte second, so the inner switch forwards only
            // the command bytes this class waits for.
            switch (value[0]) {
                case 0x20:
                    switch (value[1]) {
                        case 0x03:
                        case 0x05:
                        case 0x07:
                        case 0x10:
                        case 0x11:
                        case 0x12:
                        case 0x13:
                        case 0x14:
                        case 0x15:
                        case 0x16:
                        case 0x17:
                            mProfileExecutor.onResponseHead(value, uuid);
                            break;
                        default:
                            break;
                    }
                    break;
                // The wifi frames are also accepted on this channel, but only when mDevice reports
                // isSupportEight; for other devices they are ignored.
                case 0x56:
                    if (null != mDevice && mDevice.isSupportEight()) {
                        mDecoder.decode0x56(value);
                        replyReceivedSSID();
                    }
                    break;
                case 0x61:
                case 0x63:
                case 0x65:
                case 0x67:
                case 0x69:
                case 0x6B:
                case 0x6F:
                case 0x71:
                case 0x73:
                    if (null != mDevice && mDevice.isSupportEight()) {
                        mProfileExecutor.onResponseHead(value, uuid);
                    }
                    break;
                case 0x58:
                    if (null != mDevice && mDevice.isSupportEight()) {
                        replyEndWifiScan();
                    }
                    break;
                case 0x74:
                    if (null != mDevice && mDevice.isSupportEight()) {
                        boolean result = mDecoder.decode0x74(value);
                        QNLogger.logD("WspScale", "配网结果: " + result);
                        WspScaleManager manager = WspScaleManager.getInstance(mContext);
                        if (null != manager) {
                            replyReceivedPairNetResult();
                            if (result) {
                                manager.onPairNetSuccess(mDevice);
                            } else {
                                manager.onPairNetFail(mDevice);
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        } else if (uuid.equals(WspScaleUUID.WEIGHT_CHARACTERISTIC_2A9D.getUUID())) {
            // Weight characteristic of the non-simple scales; the dispatch by data type mirrors
            // the 0xA4 case.
            WspScaleData data = mDecoder.decodeWeightData(value, mDevice);
            if (null != data && data.isFullComposeData()) {
                WspScaleManager manager = WspScaleManager.getInstance(mContext);

                if (null != manager) {
                    if (data.getDataType() == WspScaleDataType.REAL_TIME_WEIGHT) {
                        manager.onGetRealTimeData(data, mDevice);
                    } else if (data.getDataType() == WspScaleDataType.MEASURING_FAT) {
                        manager.onGetMeasuringFatData(data, mDevice);
                    } else if (data.getDataType() == WspScaleDataType.MEASURING_HEART) {
                        manager.onGetMeasuringHeartData(data, mDevice);
                    }
                }
            }
        } else if (uuid.equals(WspScaleUUID.BODY_COMPOSITION_CHARACTERISTIC_2A9C.getUUID())) {
            // Measurement-result characteristic of the non-simple scales; mirrors the 0xA5 case,
            // including flushing stored records first.
            WspScaleData data = mDecoder.decodeIndicatorData(value, mDevice);
            if (null != data && data.isFullComposeData()) {
                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                if (data.getDataType() == WspScaleDataType.MEASURE_END && null != manager) {
                    checkIfNeedSendStorageDataList();

                    manager.onGetMeasureEndData(data, mDevice);
                }
            }
        } else if (uuid.equals(WspScaleUUID.DEVICE_INFORMATION_CHARACTERISTIC_2A25.getUUID())) {
            // Values of this characteristic, such as the result of the read queued in readSn, are
            // passed to decodeSn.
            mDecoder.decodeSn(value);
        } else if (uuid.equals(WspScaleUUID.OTA_CHARACTERISTIC_8020.getUUID()) ||
                uuid.equals(WspScaleUUID.OTA_CHARACTERISTIC_8022.getUUID())) {
            // OTA characteristics: startBleOta, finishBleOta and the last block of each sector in
            // postOTAFileData wait for frames arriving here.
            mProfileExecutor.onResponseHead(value, uuid);
        }
    }

    /**
     * Hands any records the decoder has accumulated to the manager in one list. The decoder store
     * is cleared before the callback so a later measure end does not deliver the same records
     * again; a null or empty list sends nothing.
     */
    private void checkIfNeedSendStorageDataList() {
        List<WspScaleData> list = mDecoder.getStorageDataList();
        if (null != list && !list.isEmpty()) {
            mDecoder.clearStorageDataList();

            WspScaleManager manager = WspScaleManager.getInstance(mContext);
            if (null != manager) {
                manager.onGetStorageData(list, mDevice);
            }
        }
    }

    @Override
    public void passOperation(Operation operation) {
        // Kept for the setup chain: setScaleUnit reads the weight unit from mOperation, and both
        // syncScaleTime and readDeviceSupportInfo lead to setScaleUnit, so this must be set before
        // either runs.
        mOperation = operation;
        QNLogger.logD("WspScale", "传入的操作符: " + mOperation);
    }

    /**
     * First step of the setup chain. The simple scale writes 0xA0 with the current time on FFA1
     * and continues only after a matching 0xA1 whose third byte is 0x01; any other byte ends the
     * task with SYNC_SCALE_TIME_FAIL and the chain stops there. Other scales write the time to the
     * time characteristic followed by two zero bytes, expect no reply, and queue the next step at
     * once.
     */
    @Override
    public void syncScaleTime() {
        QNLogger.logD("WspScale", "同步秤端时间");
        if (mDevice.isSimpleWspScale()) {
            byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0xA0, ConvertUtils.utcYMDHMS2Bytes(ConvertUtils.getCurrentSeconds(), false));
            WriteRequest timeWriteRequest = WriteRequest.buildResponseWriteRequest(sendData
                    , WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_WRITE_FFA1
                    , WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_NOTIFY_FFA2
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0xA1))
                    , mProfileExecutor::writeCharacteristic
                    , (receiveData, task) -> {
                boolean syncScaleTimeResult = receiveData[2] == 0x01;
                if (syncScaleTimeResult) {
                    task.acceptResponse(TaskResponseCode.SUCCESS);
                    // On success the chain continues with the support-info read when the device
                    // offers it, otherwise straight to setting the unit held in mOperation.
                    if (mDevice.isSupportReadDeviceInfo()) {
                        readDeviceSupportInfo();
                    } else {
                        setScaleUnit(mOperation.getWeightUnit());
                    }
                } else {
                    task.acceptResponse(TaskResponseCode.SYNC_SCALE_TIME_FAIL);
                }
            });
            // The FFA2 notify channel is named so that it can be enabled before the write when
            // needed; the 0xA1 reply arrives there.
            doEnableIfNeedBeforeWrite(WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_NOTIFY_FFA2, timeWriteRequest);

        } else {
            WriteRequest timeWriteRequest = WriteRequest.buildWriteRequest(ConvertUtils.objectArrayConvertToByteArray(
                    ConvertUtils.utcYMDHMS2Bytes(ConvertUtils.getCurrentSeconds(), true),
                    0,
                    0
            ), WspScaleProfileExecutorImpl.TYPE_CURRENT_TIME_2A2B, mProfileExecutor::writeCharacteristic);
            doEnableIfNeedBeforeWrite(WspScaleProfileExecutorImpl.TYPE_CURRENT_TIME_2A2B, timeWriteRequest);

            // Unlike the simple branch, this continues without waiting for any acknowledgement of
            // the time write.
            if (mDevice.isSupportReadDeviceInfo()) {
                readDeviceSupportInfo();
            } else {
                QNLogger.logInteriorD("WspScale", "不支持读取设备信息，直接设置单位");
                setScaleUnit(mOperation.getWeightUnit());
            }
        }
    }

    /**
     * Asks the scale what it supports, lets the decoder record the answer on mDevice, then moves
     * on to setScaleUnit. The simple scale sends 0xAE and waits for 0xAF; other scales send 0x10
     * on FFE2 and wait for a frame starting 0x20 0x10 on FFE1. Any matching reply counts as
     * success; its content only affects what the decoder records.
     */
    @Override
    public void readDeviceSupportInfo() {
        QNLogger.logInteriorD("WspScale", "读取设备支持信息");

        if (mDevice.isSimpleWspScale()) {
            byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0xAE, 0x01);
            WriteRequest deviceSupportRequest = WriteRequest.buildResponseWriteRequest(sendData
                    , WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_WRITE_FFA1
                    , WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_NOTIFY_FFA2
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0xAF))
                    , mProfileExecutor::writeCharacteristic
                    , (receiveData, task) -> {
                task.acceptResponse(TaskResponseCode.SUCCESS);
                // Decoding runs before setScaleUnit so that the unit mapping there already sees
                // the new WspScaleSupportInfo.
                mDecoder.decode0xAF(receiveData, mDevice);
                setScaleUnit(mOperation.getWeightUnit());
            });
            doEnableIfNeedBeforeWrite(WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_NOTIFY_FFA2, deviceSupportRequest);
        } else {
            byte[] sendData = ConvertUtils.cmdWithCheckSum(0x10, 0x01, 0x00);
            WriteRequest deviceSupportRequest = WriteRequest.buildResponseWriteRequest(sendData
                    , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_WRITE_FFE2
                    , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x10))
                    , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
                task.acceptResponse(TaskResponseCode.SUCCESS);
                mDecoder.decode0x2010(receiveData, mDevice);
                setScaleUnit(mOperation.getWeightUnit());
            });
            doEnableIfNeedBeforeWrite(WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1, deviceSupportRequest);
        }

    }

    /**
     * Stores the requested unit in mOperation, picks the unit code the scale should use, and sends
     * it. The reply's third byte is nonzero on success. Either way the manager hears the result
     * and the executor is told interaction is allowed, which ends the setup chain.
     */
    @Override
    public void setScaleUnit(WeightUnitEnum weightUnit) {
        QNLogger.logInteriorD("WspScale", "设置单位");
        mOperation.setWeightUnit(weightUnit);
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        int unitCode;
        // Without support info the scale's abilities are unknown: UNIT_ST is sent as code 2, the
        // same as UNIT_LB, and any unlisted unit as 1.
        if (null == info) {
            switch (mOperation.getWeightUnit()) {
                case UNIT_KG:
                    unitCode = 1;
                    break;
                case UNIT_LB:
                case UNIT_ST:
                    unitCode = 2;
                    break;
                case UNIT_ST_LB:
                    unitCode = 3;
                    break;
                case UNIT_JIN:
                    unitCode = 4;
                    break;
                default:
                    unitCode = 1;
                    break;
            }
        } else {
            // Each unit is checked against its support flag and steps down to lb and then kg.
            // Example: UNIT_ST on a scale supporting lb but not st gives 2; with neither supported
            // it gives 1. UNIT_JIN without support drops straight to 1.
            switch (mOperation.getWeightUnit()) {
                case UNIT_KG:
                    unitCode = 1;
                    break;
                case UNIT_LB:
                    unitCode = info.isSupportLb() ? 2 : 1;
                    break;
                case UNIT_ST:
                    unitCode = info.isSupportSt() ? 5 : (info.isSupportLb() ? 2 : 1);
                    break;
                case UNIT_ST_LB:
                    unitCode = info.isSupportStLb() ? 3 : (info.isSupportLb() ? 2 : 1);
                    break;
                case UNIT_JIN:
                    unitCode = info.isSupportJin() ? 4 : 1;
                    break;
                default:
                    unitCode = 1;
                    break;
            }
        }

        if (mDevice.isSimpleWspScale()) {
            byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0xA6, 0x00, unitCode);
            WriteRequest request = WriteRequest.buildResponseWriteRequest(sendData
                    , WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_WRITE_FFA1
                    , WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_NOTIFY_FFA2
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0xA7))
                    , mProfileExecutor::writeCharacteristic
                    , (receiveData, task) -> {
                boolean b = receiveData[2] != 0x00;
                TaskResponseCode responseCode = b ? TaskResponseCode.SUCCESS : TaskResponseCode.SET_UNIT_FAIL;
                task.acceptResponse(responseCode);

                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                if (null != manager) {
                    manager.onSetUnitResult(responseCode, mDevice);
                }

                // Called with SUCCESS even after SET_UNIT_FAIL, so a failed unit change does not
                // hold back later interaction.
                mProfileExecutor.noticeAllowInteract(TaskResponseCode.SUCCESS);

                testMethod();
            });
            doEnableIfNeedBeforeWrite(WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_NOTIFY_FFA2, request);
        } else {
            // Non-simple frame is command 0x03, 0x00 and the unit code; the reply is matched on
            // 0x20 0x03.
            byte[] setUnitBytes = ConvertUtils.cmdWithCheckSum(0x03, 0x00, unitCode);

            WriteRequest setUnitRequest = WriteRequest.buildResponseWriteRequest(setUnitBytes
                    , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_WRITE_FFE2
                    , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x03))
                    , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
                boolean b = receiveData[2] != 0x00;

                TaskResponseCode responseCode = b ? TaskResponseCode.SUCCESS : TaskResponseCode.SET_UNIT_FAIL;
                task.acceptResponse(responseCode);

                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                if (null != manager) {
                    manager.onSetUnitResult(responseCode, mDevice);
                }

                mProfileExecutor.noticeAllowInteract(TaskResponseCode.SUCCESS);

                testMethod();
            });
            doEnableIfNeedBeforeWrite(WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1, setUnitRequest);

        }
    }

    /**
     * Queues a plain read of the 2A25 characteristic with no response matching; the value comes
     * back through decode.
     */
    @Override
    public void readSn() {
        QNLogger.logInteriorD("WspScale", "读取SN");
        ReadRequest readRequest = ReadRequest.buildReadRequest(WspScaleProfileExecutorImpl.TYPE_SN_2A25, mProfileExecutor::readCharacteristic);
        mProfileExecutor.addTask(readRequest);
    }

    /**
     * Folds user indexes 1 to 8 into one bitmask, bit i-1 for index i; other values are skipped
     * and duplicates change nothing. For example [1, 3, 9] gives 0b101 = 5. Success and failure
     * are both reported to the manager.
     */
    @Override
    public void deleteUsers(List<Integer> indexList) {
        QNLogger.logInteriorD("WspScale", "删除用户");
        int sum = 0;
        for (Integer i : indexList) {
            if (i > 0 && i < 9) {
                sum |= 1 << (i - 1);
            }
        }

        if (mDevice.isSimpleWspScale()) {
            // Operation 0x04 of command 0xA2, with the mask followed by eight zero bytes; the
            // reply must start 0xA3 and echo 0x04 at position 2.
            byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0xA2, 0x04, sum, 0, 0, 0, 0, 0, 0, 0, 0);
            WriteRequest request = WriteRequest.buildResponseWriteRequest(sendData
                    , WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_WRITE_FFA1
                    , WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_NOTIFY_FFA2
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0xA3), Pair.create(2, (byte) 0x04))
                    , mProfileExecutor::writeCharacteristic 
                    , (receiveData, task) -> {
                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                boolean b = receiveData[3] == 0x01;
                if (b) {
                    task.acceptResponse(TaskResponseCode.SUCCESS);
                    if (null != manager) {
                        manager.onDeleteUserSuccess(mDevice);
                    }
                } else {
                    task.acceptResponse(TaskResponseCode.DELETE_USER_FAIL);
                    if (null != manager) {
                        manager.onDeleteUserFail(mDevice);
                    }
                }
            });

            // Queued directly, without the enable step the setup writes put before them.
            mProfileExecutor.addTask(request);
        }
        else {
            byte[] byteArray = ConvertUtils.cmdWithCheckSum(0x05, ConvertUtils.int2TwoByte(sum, true));
            WriteRequest request = WriteRequest.buildResponseWriteRequest(byteArray, WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_WRITE_FFE2
                    , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x05))
                    , mProfileExecutor::writeCharacteristic
                    , (receiveData, task) -> {
                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                // On this path success is a 0x00 status in byte 2, whereas the simple scale
                // reports success as 0x01 in byte 3.
                boolean b = receiveData[2] == 0x00;
                if (b) {
                    task.acceptResponse(TaskResponseCode.SUCCESS);
                    if (null != manager) {
                        manager.onDeleteUserSuccess(mDevice);
                    }
                } else {
                    task.acceptResponse(TaskResponseCode.DELETE_USER_FAIL);
                    if (null != manager) {
                        manager.onDeleteUserFail(mDevice);
                    }
                }
            });

            mProfileExecutor.addTask(request);
        }
    }

    /**
     * Stores the user and either registers it on the scale or identifies it to the scale,
     * reporting the outcome through the manager.
     */
    @Override
    public void registerOrVisitUser(WspScaleUser user) {
        QNLogger.logD("WspScale", "传入WspScaleUser: " + user);
        String log = user.isNeedRegister() ? "注册用户" : "访问用户";

        QNLogger.logD("WspScale", log);
        mUser = user;
        // A visitor gets a fixed index and key and is never registered. These values are written
        // into the passed user object itself, since mUser refers to it, so the caller's instance
        // changes.
        if (mUser.isVisitor()) {
            mUser.setIndex(0xAA);
            mUser.setKey(9999);
            mUser.setNeedRegister(false);
        }

        if (mDevice.isSimpleWspScale()) {
            // Simple-scale frame: operation 1 registers and sends index 0, operation 2 visits with
            // the stored index. Then come the two-byte key, gender (0 for men), height in tenths
            // (172.5 becomes 1725), age, the algorithm code and a pregnancy flag.
            int operate = mUser.isNeedRegister() ? 0x01 : 0x02;
            int userIndex = mUser.isNeedRegister() ? 0x00 : mUser.getIndex();
            int height = (int) (mUser.getHeight() * 10);
            byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0xA2, operate, userIndex, ConvertUtils.int2TwoByte(mUser.getKey(), true)
                    , mUser.isMan() ? 0 : 1
                    , ConvertUtils.int2TwoByte(height, true)
                    , mUser.getAge()
                    , mUser.getUserAlgorithm().getScaleCode(mUser.isAthlete())
                    , mUser.isPregnant() ? 1 : 0);
            // The match includes the operation byte at position 2, so a register reply cannot
            // complete a visit request and a visit reply cannot complete a register request.
            WriteRequest request = WriteRequest.buildResponseWriteRequest(sendData
                    , WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_WRITE_FFA1
                    , WspScaleProfileExecutorImpl.TYPE_SIMPLE_DATA_NOTIFY_FFA2
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0xA3), Pair.create(2, (byte) operate))
                    , mProfileExecutor::writeCharacteristic
                    , (receiveData, task) -> {
                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                // Reply byte 3 is the status: 0x01 success, 0x04 and 0x05 map to specific failure
                // codes, anything else to the generic failure.
                boolean b = receiveData[3] == 0x01;
                boolean isRegister = operate == 0x01;
                if (isRegister) {
                    if (b) {
                        task.acceptResponse(TaskResponseCode.SUCCESS);
                        // On a successful registration byte 4 holds the index the scale returns;
                        // storing it and clearing needRegister lets a later call visit instead of
                        // registering again.
                        mUser.setIndex(ConvertUtils.byte2Int(receiveData[4]));
                        mUser.setNeedRegister(false);
                        if (null != manager) {
                            manager.onRegisterUserSuccess(mDevice, mUser);
                        }
                    } else {
                        if (receiveData[3] == 0x04) {
                            task.acceptResponse(TaskResponseCode.EXCEED_THE_MAX_NUM_OF_USERS);
                            if (null != manager) {
                                manager.onRegisterUserFail(mDevice, mUser);
                            }
                        } else {
                            task.acceptResponse(TaskResponseCode.REGISTER_USER_FAIL);
                            if (null != manager) {
                                manager.onRegisterUserFail(mDevice, mUser);
                            }
                        }
                    }
                } else {
                    if (b) {
                        task.acceptResponse(TaskResponseCode.SUCCESS);
                        if (null != manager) {
                            manager.onVisitUserSuccess(mDevice, mUser);
                        }
                    } else {
                        if (receiveData[3] == 0x04) {
                            task.acceptResponse(TaskResponseCode.INCORRECT_USER_INDEX);
                            if (null != manager) {
                                manager.onVisitUserFail(mDevice, mUser);
                            }
                        } else if (receiveData[3] == 0x05) {
                            task.acceptResponse(TaskResponseCode.INCORRECT_USER_SECRET_KEY);
                            if (null != manager) {
                                manager.onVisitUserFail(mDevice, mUser);
                            }
                        } else {
                            task.acceptResponse(TaskResponseCode.VISIT_USER_FAIL);
                            if (null != manager) {
                                manager.onVisitUserFail(mDevice, mUser);
                            }
                        }
                    }
                }
            });
            mProfileExecutor.addTask(request);
        } else {

            // Other scales use the user-control characteristic, which both takes the write and
            // carries the reply. getEnableRequestIfNeed may return null, in which case no enable
            // step is added.
            List<SingleTask> taskList = new ArrayList<>();

            EnableRequest enableRequest = getEnableRequestIfNeed(WspScaleProfileExecutorImpl.TYPE_USER_CONTROL_2A9F);
            if (null != enableRequest) {
                taskList.add(enableRequest);
            }

            // Registration sends 0x01 and the key. Only a successful reply starts visitUser from
            // inside the callback, so a failed registration never sends the profile writes.
            if (mUser.isNeedRegister()) {
                byte[] registerByteArray = ConvertUtils.objectArrayConvertToByteArray(
                        0x01
                        , ConvertUtils.int2TwoByte(mUser.getKey(), true)
                );
                WriteRequest registerRequest = WriteRequest.buildResponseWriteRequest(registerByteArray
                        , WspScaleProfileExecutorImpl.TYPE_USER_CONTROL_2A9F
                        , WspScaleProfileExecutorImpl.TYPE_USER_CONTROL_2A9F
                        , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x01))
                        , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
                    WspScaleManager manager = WspScaleManager.getInstance(mContext);
                    boolean b = receiveData[2] == 0x01;
                    if (b) {
                        task.acceptResponse(TaskResponseCode.SUCCESS);
                        // Here the returned index is in byte 3, one earlier than on the simple
                        // scale, because the status sits in byte 2.
                        mUser.setIndex(ConvertUtils.byte2Int(receiveData[3]));
                        mUser.setNeedRegister(false);
                        if (null != manager) {
                            manager.onRegisterUserSuccess(mDevice, mUser);
                        }

                        visitUser();
                    } else {
                        if (receiveData[2] == 0x04) {
                            task.acceptResponse(TaskResponseCode.EXCEED_THE_MAX_NUM_OF_USERS);
                            if (null != manager) {
                                manager.onRegisterUserFail(mDevice, mUser);
                            }
                        } else {
                            task.acceptResponse(TaskResponseCode.REGISTER_USER_FAIL);
                            if (null != manager) {
                                manager.onRegisterUserFail(mDevice, mUser);
                            }
                        }
                    }

                });

                taskList.add(registerRequest);
                ComposeTask composeTask = new ComposeTask(taskList);
                mProfileExecutor.addTask(composeTask);
            } else {
                // When no enable step is needed nothing is queued for it; visitUser then queues
                // its own compose task.
                if (!taskList.isEmpty()) {
                    ComposeTask composeTask = new ComposeTask(taskList);
                    mProfileExecutor.addTask(composeTask);
                }

                visitUser();
            }
        }
    }

    /**
     * Identifies mUser to a non-simple scale and writes its profile as one compose task: the visit
     * frame with index and key, then gender, height, a birthday derived from age, age, and the
     * algorithm code. On overall success the manager hears of it and notifications are enabled on
     * the 2A9C and 2A9D characteristics, the two measurement branches of decode.
     */
    private void visitUser() {
        List<SingleTask> taskList = new ArrayList<>();
        byte[] visitByteArray = ConvertUtils.objectArrayConvertToByteArray(0x02, mUser.getIndex(), ConvertUtils.int2TwoByte(mUser.getKey(), true));
        WriteRequest visitRequest = WriteRequest.buildResponseWriteRequest(visitByteArray
                , WspScaleProfileExecutorImpl.TYPE_USER_CONTROL_2A9F
                , WspScaleProfileExecutorImpl.TYPE_USER_CONTROL_2A9F
                , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x02))
                , mProfileExecutor::writeCharacteristic
                , (receiveData, task) -> {
            // Status byte 2: 0x01 success, 0x04 and 0x05 distinct failures, anything else the
            // generic visit failure.
            boolean b = receiveData[2] == 0x01;
            if (b) {
                task.acceptResponse(TaskResponseCode.SUCCESS);
            } else {
                if (receiveData[2] == 0x04) {
                    task.acceptResponse(TaskResponseCode.INCORRECT_USER_INDEX);
                } else if (receiveData[2] == 0x05) {
                    task.acceptResponse(TaskResponseCode.INCORRECT_USER_SECRET_KEY);
                } else {
                    task.acceptResponse(TaskResponseCode.VISIT_USER_FAIL);
                }
            }
        });
        taskList.add(visitRequest);

        int genderValue = mUser.isMan() ? 0x00 : 0x01;
        WriteRequest genderRequest = WriteRequest.buildWriteRequest(ConvertUtils.objectArrayConvertToByteArray(genderValue),
                WspScaleProfileExecutorImpl.TYPE_GENDER_2A8C, mProfileExecutor::writeCharacteristic);
        taskList.add(genderRequest);

        // Height is truncated to whole units here, without the factor of ten used in the
        // simple-scale frame.
        WriteRequest heightRequest = WriteRequest.buildWriteRequest(ConvertUtils.int2TwoByte((int) mUser.getHeight(), true),
                WspScaleProfileExecutorImpl.TYPE_HEIGHT_2A8E, mProfileExecutor::writeCharacteristic);
        taskList.add(heightRequest);

        // Calendar months start at 0, hence the +1; the frame is a two-byte year, then month and
        // day.
        Calendar calendar = ConvertUtils.age2BirthDay(mUser.getAge());
        WriteRequest birthdayRequest = WriteRequest.buildWriteRequest(ConvertUtils.objectArrayConvertToByteArray(ConvertUtils.int2TwoByte(calendar.get(Calendar.YEAR), true),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
        ), WspScaleProfileExecutorImpl.TYPE_BIRTHDAY_2A85, mProfileExecutor::writeCharacteristic);
        taskList.add(birthdayRequest);

        WriteRequest ageRequest = WriteRequest.buildWriteRequest(ConvertUtils.objectArrayConvertToByteArray(mUser.getAge()),
                WspScaleProfileExecutorImpl.TYPE_AGE_2A80, mProfileExecutor::writeCharacteristic);
        taskList.add(ageRequest);

        // Algorithm code followed by one zero byte.
        WriteRequest methodRequest = WriteRequest.buildWriteRequest(ConvertUtils.objectArrayConvertToByteArray(
                mUser.getUserAlgorithm().getScaleCode(mUser.isAthlete()), 0), WspScaleProfileExecutorImpl.TYPE_METHOD_2AFF, mProfileExecutor::writeCharacteristic);
        taskList.add(methodRequest);

        // The compose callback receives one code for the whole sequence; the two enables are
        // queued only on success and only when the manager instance exists.
        ComposeTask composeTask = new ComposeTask(taskList, taskResponseCode -> {
            WspScaleManager manager = WspScaleManager.getInstance(mContext);
            if (taskResponseCode.isSuccess()) {
                if (null != manager) {
                    manager.onVisitUserSuccess(mDevice, mUser);
                    EnableRequest composeEnableRequest = EnableRequest.buildEnableRequest(WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_MEASUREMENT_2A9C, mProfileExecutor::enableCharacteristic);
                    mProfileExecutor.addTask(composeEnableRequest);

                    EnableRequest weightEnableRequest = EnableRequest.buildEnableRequest(WspScaleProfileExecutorImpl.TYPE_WEIGHT_MEASUREMENT_2A9D, mProfileExecutor::enableCharacteristic);
                    mProfileExecutor.addTask(weightEnableRequest);
                }
            } else {
                if (null != manager) {
                    manager.onVisitUserFail(mDevice, mUser);
                }
            }
        });

        mProfileExecutor.addTask(composeTask);
    }

    /**
     * Asks the scale to scan for wifi networks; nothing is sent when the device does not support
     * scanning. The write has no reply matching; results come back as 0x56 frames and the end of
     * the scan as 0x58, both handled in decode.
     */
    @Override
    public void scanWifi(RouterMode routerMode) {
        if (mDevice.isSupportScanWifi()) {
            QNLogger.logInteriorD("WspScale", "扫描周围wifi");
            byte[] sendData;
            // Mode byte 0x02 is sent only for ROUTER_MODE_JAPAN on a scale whose support info
            // allows changing router mode; every other case sends 0x01, including a scale with no
            // support info.
            if (null != mDevice.getWspScaleSupportInfo() && mDevice.getWspScaleSupportInfo().isSupportChangeRouterMode() && routerMode == RouterMode.ROUTER_MODE_JAPAN) {
                sendData = ConvertUtils.cmdWithCntCheckSum(0x55, 0x02);
            } else {
                sendData = ConvertUtils.cmdWithCntCheckSum(0x55, 0x01);
            }
            String writeUUID = mDevice.isSimpleWspScale() ? WspScaleProfileExecutorImpl.TYPE_SIMPLE_WIFI_WRITE_FFA3 : WspScaleProfileExecutorImpl.TYPE_WIFI_WRITE;
            String readUUID = mDevice.isSimpleWspScale() ? WspScaleProfileExecutorImpl.TYPE_SIMPLE_WIFI_NOTIFY_FFA4 : WspScaleProfileExecutorImpl.TYPE_WIFI_READ;
            WriteRequest request = WriteRequest.buildWriteRequest(sendData, writeUUID
                    , mProfileExecutor::writeCharacteristic);
            // The read channel is passed so that it can be enabled before the scan command goes
            // out.
            doEnableIfNeedBeforeWrite(readUUID, request);
        }
    }

    /**
     * Acknowledges one 0x56 frame with 0x57 0x01 on the wifi write channel; no reply is awaited.
     */
    @Override
    public void replyReceivedSSID() {
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0x57, 0x01);
        String writeUUID = mDevice.isSimpleWspScale() ? WspScaleProfileExecutorImpl.TYPE_SIMPLE_WIFI_WRITE_FFA3 : WspScaleProfileExecutorImpl.TYPE_WIFI_WRITE;
        WriteRequest request = WriteRequest.buildWriteRequest(sendData, writeUUID
                , mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(request);
    }

    /**
     * Acknowledges the end-of-scan frame 0x58 with 0x59 0x01; no reply is awaited.
     */
    @Override
    public void replyEndWifiScan() {
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0x59, 0x01);
        String writeUUID = mDevice.isSimpleWspScale() ? WspScaleProfileExecutorImpl.TYPE_SIMPLE_WIFI_WRITE_FFA3 : WspScaleProfileExecutorImpl.TYPE_WIFI_WRITE;
        WriteRequest request = WriteRequest.buildWriteRequest(sendData, writeUUID
                , mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(request);
    }

    /**
     * Sends pairing data as one compose task in a fixed order: SSID count and pieces, password
     * count and pieces, server URL count and pieces, OTA URL count and pieces, then the encryption
     * frame. Each request waits for the reply whose first byte is its own command byte plus one,
     * e.g. 0x60 is answered by 0x61. The pairing result arrives later as 0x74 in decode.
     */
    @Override
    public void sendWifiInfo(WspScaleWifiInfo wifiInfo) {
        QNLogger.logD("WspScale", "传入配网信息: " + wifiInfo);
        String writeUUID = mDevice.isSimpleWspScale() ? WspScaleProfileExecutorImpl.TYPE_SIMPLE_WIFI_WRITE_FFA3 : WspScaleProfileExecutorImpl.TYPE_WIFI_WRITE;
        String readUUID = mDevice.isSimpleWspScale() ? WspScaleProfileExecutorImpl.TYPE_SIMPLE_WIFI_NOTIFY_FFA4 : WspScaleProfileExecutorImpl.TYPE_WIFI_READ;

        // Only the SSID is Base64-encoded before splitting. Its bytes come from the platform
        // default charset, while the password and URLs are encoded as UTF-8.
        byte[] ssidBase64Ascii = ConvertUtils.str2Ascii(Base64.encodeToString(wifiInfo.getSsid().getBytes(), Base64.NO_WRAP));
        // splitArray yields the pieces; their number is what the 0x60 frame announces.
        ArrayList<byte[]> sendList = ConvertUtils.splitArray(ssidBase64Ascii, 16, 16);

        byte[] sendData0x60;
        // The router-mode byte is appended only for scales whose support info allows changing
        // router mode; otherwise the frame carries the count alone.
        if (null != mDevice.getWspScaleSupportInfo() && mDevice.getWspScaleSupportInfo().isSupportChangeRouterMode()) {
            if (wifiInfo.getRouterMode() == RouterMode.ROUTER_MODE_JAPAN) {
                sendData0x60 = ConvertUtils.cmdWithCntCheckSum(0x60, sendList.size(), 0x02);
            } else {
                sendData0x60 = ConvertUtils.cmdWithCntCheckSum(0x60, sendList.size(), 0x01);
            }
        } else {
            sendData0x60 = ConvertUtils.cmdWithCntCheckSum(0x60, sendList.size());
        }
        final WriteRequest ssidLengthRequest = WriteRequest.buildResponseWriteRequest(sendData0x60
                , writeUUID
                , readUUID
                , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x61))
                , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
            // A status byte other than 0x01 ends this step with PAIR_NET_FAIL_START_ERROR; the
            // later length steps use PAIR_NET_FAIL_CONNECT_ERROR instead.
            boolean b = receiveData[2] == 0x01;
            if (b) {
                task.acceptResponse(TaskResponseCode.SUCCESS);
            } else {
                task.acceptResponse(TaskResponseCode.PAIR_NET_FAIL_START_ERROR);
            }
        });

        // Each section keeps its requests in build order until the task list is assembled below.
        final ConcurrentLinkedQueue<WriteRequest> ssidAsciiQueue = new ConcurrentLinkedQueue<>();
        ssidAsciiQueue.offer(ssidLengthRequest);
        for (int i = 0; i < sendList.size(); i++) {
            // Each piece frame is the command byte, a 1-based sequence number, then the piece,
            // wrapped by cmdWithCntCheckSum. With three pieces the SSID frames are numbered 1, 2
            // and 3.
            byte[] temp = new byte[sendList.get(i).length + 2];
            temp[0] = 0x62;
            temp[1] = (byte) (i + 1);
            System.arraycopy(sendList.get(i), 0, temp, 2, sendList.get(i).length);
            byte[] sendData0x62 = ConvertUtils.cmdWithCntCheckSum(temp);
            WriteRequest request = WriteRequest.buildResponseWriteRequest(sendData0x62
                    , writeUUID
                    , readUUID
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x63))
                    , mProfileExecutor::writeCharacteristic, ((receiveData, task) -> task.acceptResponse(TaskResponseCode.SUCCESS)));
            ssidAsciiQueue.offer(request);
        }

        String realPassword = wifiInfo.getPassword();
        ArrayList<byte[]> passwordList;
        // A null or empty password announces zero pieces.
        if (TextUtils.isEmpty(realPassword)) {
            passwordList = new ArrayList<>();
        } else {
            passwordList = ConvertUtils.splitArray(realPassword.getBytes(StandardCharsets.UTF_8), 16, 16);
        }

        byte[] sendData0x64 = ConvertUtils.cmdWithCntCheckSum(0x64, passwordList.size());
        WriteRequest passwordLengthRequest = WriteRequest.buildResponseWriteRequest(sendData0x64
                , writeUUID
                , readUUID
                , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x65))
                , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
            boolean b = receiveData[2] == 0x01;
            if (b) {
                task.acceptResponse(TaskResponseCode.SUCCESS);
            } else {
                task.acceptResponse(TaskResponseCode.PAIR_NET_FAIL_CONNECT_ERROR);
            }
        });

        final ConcurrentLinkedQueue<WriteRequest> passwordAsciiQueue = new ConcurrentLinkedQueue<>();
        passwordAsciiQueue.offer(passwordLengthRequest);

        // With no password a single 0x66 frame carrying 0x01 is still sent, so one 0x67 exchange
        // always follows the password count.
        if (passwordList.isEmpty()) {
            byte[] temp = ConvertUtils.cmdWithCntCheckSum(0x66, 0x01);
            WriteRequest passwordAsciiRequest = WriteRequest.buildResponseWriteRequest(temp
                    , writeUUID
                    , readUUID
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x67))
                    , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
                task.acceptResponse(TaskResponseCode.SUCCESS);
            });

            passwordAsciiQueue.offer(passwordAsciiRequest);
        } else {
            for (int i = 0; i < passwordList.size(); i++) {
                byte[] temp = new byte[passwordList.get(i).length + 2];
                temp[0] = 0x66;
                temp[1] = (byte) (i + 1);
                System.arraycopy(passwordList.get(i), 0, temp, 2, passwordList.get(i).length);
                temp = ConvertUtils.cmdWithCntCheckSum(temp);
                WriteRequest passwordAsciiRequest = WriteRequest.buildResponseWriteRequest(temp
                        , writeUUID
                        , readUUID
                        , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x67))
                        , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
                    task.acceptResponse(TaskResponseCode.SUCCESS);
                });

                passwordAsciiQueue.offer(passwordAsciiRequest);
            }
        }

        // The server and OTA URLs are read without a null check, so a null from getServerUrl or
        // getOtaUrl throws here before anything is queued.
        ArrayList<byte[]> serverURLList = ConvertUtils.splitArray(wifiInfo.getServerUrl().getBytes(StandardCharsets.UTF_8), 16, 16);
        byte[] sendData0x68 = ConvertUtils.cmdWithCntCheckSum(0x68, serverURLList.size());
        WriteRequest serverUrlLengthRequest = WriteRequest.buildResponseWriteRequest(sendData0x68
                , writeUUID
                , readUUID
                , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x69))
                , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
            boolean b = receiveData[2] == 0x01;
            if (b) {
                task.acceptResponse(TaskResponseCode.SUCCESS);
            } else {
                task.acceptResponse(TaskResponseCode.PAIR_NET_FAIL_CONNECT_ERROR);
            }
        });

        final ConcurrentLinkedQueue<WriteRequest> serverUrlQueue = new ConcurrentLinkedQueue<>();
        serverUrlQueue.offer(serverUrlLengthRequest);
        for (int i = 0; i < serverURLList.size(); i++) {
            byte[] temp = new byte[serverURLList.get(i).length + 2];
            temp[0] = 0x6A;
            temp[1] = (byte) (i + 1);
            System.arraycopy(serverURLList.get(i), 0, temp, 2, serverURLList.get(i).length);
            temp = ConvertUtils.cmdWithCntCheckSum(temp);
            WriteRequest serverUrlRequest = WriteRequest.buildResponseWriteRequest(temp
                    , writeUUID
                    , readUUID
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x6B))
                    , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
                task.acceptResponse(TaskResponseCode.SUCCESS);
            });

            serverUrlQueue.offer(serverUrlRequest);
        }

        ArrayList<byte[]> otaUrlList = ConvertUtils.splitArray(wifiInfo.getOtaUrl().getBytes(StandardCharsets.UTF_8), 16, 16);
        byte[] sendData0x6E = ConvertUtils.cmdWithCntCheckSum(0x6E, otaUrlList.size());
        WriteRequest otaUrlLengthRequest = WriteRequest.buildResponseWriteRequest(sendData0x6E
                , writeUUID
                , readUUID
                , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x6F))
                , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
            boolean b = receiveData[2] == 0x01;
            if (b) {
                task.acceptResponse(TaskResponseCode.SUCCESS);
            } else {
                task.acceptResponse(TaskResponseCode.PAIR_NET_FAIL_CONNECT_ERROR);
            }
        });

        final ConcurrentLinkedQueue<WriteRequest> otaUrlQueue = new ConcurrentLinkedQueue<>();
        otaUrlQueue.offer(otaUrlLengthRequest);
        for (int i = 0; i < otaUrlList.size(); i++) {
            byte[] temp = new byte[otaUrlList.get(i).length + 2];
            temp[0] = 0x70;
            temp[1] = (byte) (i + 1);
            System.arraycopy(otaUrlList.get(i), 0, temp, 2, otaUrlList.get(i).length);
            temp = ConvertUtils.cmdWithCntCheckSum(temp);
            WriteRequest otaUrlRequest = WriteRequest.buildResponseWriteRequest(temp
                    , writeUUID
                    , readUUID
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x71))
                    , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
                task.acceptResponse(TaskResponseCode.SUCCESS);
            });

            otaUrlQueue.offer(otaUrlRequest);
        }

        // The encryption value goes out whole in one frame with sequence number 1; it is not split
        // like the other fields.
        byte[] command = new byte[wifiInfo.getEncryption().getBytes(StandardCharsets.UTF_8).length + 2];
        command[0] = 0x72;
        command[1] = 0x01;
        System.arraycopy(wifiInfo.getEncryption().getBytes(StandardCharsets.UTF_8), 0, command, 2, wifiInfo.getEncryption().getBytes(StandardCharsets.UTF_8).length);
        command = ConvertUtils.cmdWithCntCheckSum(command);
        WriteRequest encryptRequest = WriteRequest.buildResponseWriteRequest(command, writeUUID, readUUID
                , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x73))
                , mProfileExecutor::writeCharacteristic
                , (receiveData, task) -> {
            boolean b = receiveData[2] == 0x01;
            if (b) {
                task.acceptResponse(TaskResponseCode.SUCCESS);
            } else {
                task.acceptResponse(TaskResponseCode.PAIR_NET_FAIL_CONNECT_ERROR);
            }
        });


        List<SingleTask> taskList = new ArrayList<>();
        // The read-channel enable, when needed, goes first, ahead of every write in the sequence.
        EnableRequest enableRequest = getEnableRequestIfNeed(readUUID);
        if (null != enableRequest) {
            taskList.add(enableRequest);
        }

        while (!ssidAsciiQueue.isEmpty()) {
            taskList.add(ssidAsciiQueue.poll());
        }
        while (!passwordAsciiQueue.isEmpty()) {
            taskList.add(passwordAsciiQueue.poll());
        }
        while (!serverUrlQueue.isEmpty()) {
            taskList.add(serverUrlQueue.poll());
        }
        while (!otaUrlQueue.isEmpty()) {
            taskList.add(otaUrlQueue.poll());
        }

        taskList.add(encryptRequest);

        ComposeTask composeTask = new ComposeTask(taskList);

        mProfileExecutor.addTask(composeTask);

        // The manager is told pairing has started as soon as the task is queued, before any reply
        // arrives.
        WspScaleManager manager = WspScaleManager.getInstance(mContext);
        if (null != manager) {
            manager.onStartPairNet(mDevice);
        }
    }

    /**
     * Acknowledges the 0x74 pairing result with 0x75 0x01; decode calls this before notifying the
     * manager.
     */
    @Override
    public void replyReceivedPairNetResult() {
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(0x75, 0x01);
        String writeUUID = mDevice.isSimpleWspScale() ? WspScaleProfileExecutorImpl.TYPE_SIMPLE_WIFI_WRITE_FFA3 : WspScaleProfileExecutorImpl.TYPE_WIFI_WRITE;
        WriteRequest request = WriteRequest.buildWriteRequest(sendData, writeUUID
                , mProfileExecutor::writeCharacteristic);
        mProfileExecutor.addTask(request);
    }

    /**
     * Queues a weight-identification request for the current user and returns true. It returns
     * false without sending when the device lacks support, no user is set, or the user's index is
     * outside 1 to 8, which also excludes the visitor index 0xAA.
     */
    @Override
    public boolean identifyWeight(Double weight) {
        if (null != mDevice && mDevice.isSupportIdentifyWeight() && null != mUser &&
                mUser.getIndex() > 0 && mUser.getIndex() < 9) {
            WriteRequest request = buildIdentifyWeightRequest(weight);

            mProfileExecutor.addTask(request);
            return true;
        }

        return false;
    }

    /**
     * Sends replacement resistance values for the current user as one compose task: the
     * identify-weight request, then two 0x17 frames with sub-commands 0x21 and 0x22 and five
     * values each. The guards and the return value are the same as in identifyWeight. Success
     * reaches the manager only from the second frame, while failure can be reported by either
     * frame.
     */
    @Override
    public boolean overwriteEightResistance(EightResistanceData eightResistanceData) {
        if (null != mDevice && mDevice.isSupportOverwriteResistance() && null != mUser &&
                mUser.getIndex() > 0 && mUser.getIndex() < 9) {
            WriteRequest identifyRequest = buildIdentifyWeightRequest(eightResistanceData.getWeight());

            // Resistances go out in tenths, truncated to int: 512.37 becomes 5123, sent as two
            // bytes.
            int LF20KInt = (int) (eightResistanceData.getResistanceLF20() * 10);
            int LF100KInt = (int) (eightResistanceData.getResistanceLF100() * 10);
            int RF20KInt = (int) (eightResistanceData.getResistanceRF20() * 10);
            int RF100KInt = (int) (eightResistanceData.getResistanceRF100() * 10);
            int LH20KInt = (int) (eightResistanceData.getResistanceLH20() * 10);

            byte[] sendResistanceData = ConvertUtils.cmdWithCheckSum(0x17, 0x21
                    , mUser.getIndex()
                    , ConvertUtils.int2TwoByte(LF20KInt, true)
                    , ConvertUtils.int2TwoByte(LF100KInt, true)
                    , ConvertUtils.int2TwoByte(RF20KInt, true)
                    , ConvertUtils.int2TwoByte(RF100KInt, true)
                    , ConvertUtils.int2TwoByte(LH20KInt, true)
            );

            WriteRequest request = WriteRequest.buildResponseWriteRequest(sendResistanceData
                    , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_WRITE_FFE2
                    , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x17))
                    , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
                // The scale echoes the sub-command in byte 2; any other value is a failure.
                int result = receiveData[2];
                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                if (result == 0x21) {
                    task.acceptResponse(TaskResponseCode.SUCCESS);
                } else {
                    task.acceptResponse(TaskResponseCode.OVERWRITE_RESISTANCE_FAIL);
                    if (null != manager) {
                        manager.overwriteEightResistanceFail(mDevice);
                    }
                }
            });

            int LH100KInt = (int) (eightResistanceData.getResistanceLH100() * 10);
            int RH20KInt = (int) (eightResistanceData.getResistanceRH20() * 10);
            int RH100KInt = (int) (eightResistanceData.getResistanceRH100() * 10);
            int T20KInt = (int) (eightResistanceData.getResistanceT20() * 10);
            int T100KInt = (int) (eightResistanceData.getResistanceT100() * 10);

            byte[] sendResistanceData2 = ConvertUtils.cmdWithCheckSum(0x17, 0x22
                    , mUser.getIndex()
                    , ConvertUtils.int2TwoByte(LH100KInt, true)
                    , ConvertUtils.int2TwoByte(RH20KInt, true)
                    , ConvertUtils.int2TwoByte(RH100KInt, true)
                    , ConvertUtils.int2TwoByte(T20KInt, true)
                    , ConvertUtils.int2TwoByte(T100KInt, true)
            );

            WriteRequest request2 = WriteRequest.buildResponseWriteRequest(sendResistanceData2
                    , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_WRITE_FFE2
                    , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x17))
                    , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
                int result = receiveData[2];
                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                if (result == 0x22) {
                    task.acceptResponse(TaskResponseCode.SUCCESS);
                    if (null != manager) {
                        manager.overwriteEightResistanceSuccess(mDevice);
                    }
                } else {
                    task.acceptResponse(TaskResponseCode.OVERWRITE_RESISTANCE_FAIL);
                    if (null != manager) {
                        manager.overwriteEightResistanceFail(mDevice);
                    }
                }
            });

            // Both resistance frames use the same reply pattern, 0x20 0x17; only the byte echoed
            // in each callback tells them apart.
            List<SingleTask> singleTaskList = Arrays.asList(identifyRequest, request, request2);
            ComposeTask composeTask = new ComposeTask(singleTaskList);
            mProfileExecutor.addTask(composeTask);
            return true;
        }

        return false;
    }

    @Override
    public void sendWspAdjustVisitorData(WspScaleData wspScaleData) {

        // Body fat, BMI and muscle go out as two-byte values in tenths, truncated.
        int bodyfatRate = (int) (wspScaleData.getBodyFat() * 10);
        int bmiValue = (int) (wspScaleData.getBmi() * 10);
        // Muscle is turned from a percentage of weight into a mass: 40 % of 70.0 gives 28.0, sent
        // as 280.
        int bodyMuscle = (int) ((wspScaleData.getMuscle() / 100 * wspScaleData.getWeight()) * 10);

        byte[] sendAdjustVisitorData = ConvertUtils.cmdWithCheckSum(0x16, ConvertUtils.int2TwoByte(bodyfatRate, true)
                , ConvertUtils.int2TwoByte(bmiValue, true)
                , ConvertUtils.int2TwoByte(bodyMuscle, true));

        WriteRequest request = WriteRequest.buildResponseWriteRequest(sendAdjustVisitorData
                , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_WRITE_FFE2
                , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1
                , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x16))
                , mProfileExecutor::writeCharacteristic);

        //发了就不用管回答了

        mProfileExecutor.addTask(request);
    }

    /**
     * Builds the 0x07 frame but does not queue it; callers check mUser first. The weight is
     * divided by the device weight ratio and truncated: 70.5 with a ratio of 0.5 gives 141. Reply
     * byte 2 of 0x00 means success, and the manager is told either way.
     */
    private WriteRequest buildIdentifyWeightRequest(Double weight) {
        int weightInt = (int) (weight / mDevice.getWeightRatio());
        byte[] identifyWeightData = ConvertUtils.cmdWithCheckSum(0x07, mUser.getIndex(), ConvertUtils.int2TwoByte(weightInt, true));

        return WriteRequest.buildResponseWriteRequest(identifyWeightData
                , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_WRITE_FFE2
                , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1
                , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x07))
                , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
            boolean result = receiveData[2] == 0x00;
            WspScaleManager manager = WspScaleManager.getInstance(mContext);
            if (result) {
                task.acceptResponse(TaskResponseCode.SUCCESS);
                if (null != manager) {
                    manager.identifyWeightSuccess(mDevice);
                }
            } else {
                task.acceptResponse(TaskResponseCode.IDENTIFY_USER_WEIGHT_FAIL);
                if (null != manager) {
                    manager.identifyWeightFail(mDevice);
                }
            }
        });
    }

    /**
     * Sets two per-user switches on a non-simple scale. Nothing is sent when support info is
     * missing, the switch is not supported, or userIndex is outside 1 to 8.
     */
    @Override
    public void setMeasureFatAndIndicatorShow(int userIndex, boolean measureFat, boolean showIndicator) {
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        if (null == info) {
            QNLogger.logE("WspScale", "setMeasureFatAndIndicatorShow: WspScaleSupportInfo is null");
            return;
        }

        if (!info.isSupportDisSwitch()) {
            QNLogger.logE("WspScale", "setMeasureFatAndIndicatorShow: Not supportDisSwitch");
            return;
        }

        if (1 <= userIndex && 8 >= userIndex) {
            // Bits mark what is turned off: bit 0 when fat measurement is off, bit 1 when the
            // indicator is hidden. Both off gives 0x03, both on gives 0x00.
            int sum = 0x00;
            if (!measureFat) {
                sum |= 0x01;
            }
            if (!showIndicator) {
                sum |= 0x02;
            }

            byte[] sendData = ConvertUtils.cmdWithCheckSum(0x13, 0x00, userIndex, sum);

            WriteRequest request = WriteRequest.buildResponseWriteRequest(sendData
                    , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_WRITE_FFE2
                    , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1
                    , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x13))
                    , mProfileExecutor::writeCharacteristic
                    , (receiveData, task) -> {
                // Any matching reply counts as success; its content is not inspected.
                task.acceptResponse(TaskResponseCode.SUCCESS);
            });

            mProfileExecutor.addTask(request);
        } else {
            QNLogger.logE("WspScale", "setMeasureFatAndIndicatorShow: Invalid userIndex");
            return;
        }
    }

    /**
     * Shows or hides weight on the scale: 0x00 shows, 0x01 hides. It requires support info with
     * weight-show control, and a reply byte 2 of 0x01 is success.
     */
    @Override
    public void setWeightShow(boolean isShowWeight) {
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        if (null == info) {
            QNLogger.logE("WspScale", "setWeightShow: WspScaleSupportInfo is null");
            return;
        }

        if (!info.isSupportWeightShowControl()) {
            QNLogger.logE("WspScale", "setWeightShow: Not supportWeightShowControl");
            return;
        }

        byte[] sendData = ConvertUtils.cmdWithCheckSum(0x14, isShowWeight ? 0x00 : 0x01, 0x00);

        WriteRequest request = WriteRequest.buildResponseWriteRequest(sendData
                , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_WRITE_FFE2
                , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1
                , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x14))
                , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
            boolean result = receiveData[2] == 0x01;
            task.acceptResponse(result ? TaskResponseCode.SUCCESS : TaskResponseCode.SET_WEIGHT_SHOW_FAIL);
        });

        mProfileExecutor.addTask(request);
    }

    /**
     * Same shape as setWeightShow but for heart-rate control, with command 0x15: 0x00 turns it on,
     * 0x01 turns it off.
     */
    @Override
    public void setHeartRateControl(boolean isOpen) {
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        if (null == info) {
            QNLogger.logE("WspScale", "setHeartRateControl: WspScaleSupportInfo is null");
            return;
        }

        if (!info.isSupportHRCtrl()) {
            QNLogger.logE("WspScale", "setHeartRateControl: Not supportHRCtrl");
            return;
        }

        byte[] sendData = ConvertUtils.cmdWithCheckSum(0x15, isOpen ? 0x00 : 0x01, 0x00);

        WriteRequest request = WriteRequest.buildResponseWriteRequest(sendData
                , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_WRITE_FFE2
                , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1
                , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x15))
                , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
            boolean result = receiveData[2] == 0x01;
            task.acceptResponse(result ? TaskResponseCode.SUCCESS : TaskResponseCode.SET_HEART_RATE_CONTROL_FAIL);
        });

        mProfileExecutor.addTask(request);
    }

    /**
     * Requests a factory data reset with command 0x11 when support info allows it; reply byte 2 of
     * 0x01 is success.
     */
    @Override
    public void reset() {
        WspScaleSupportInfo info = mDevice.getWspScaleSupportInfo();
        if (null == info) {
            QNLogger.logE("WspScale", "reset: WspScaleSupportInfo is null");
            return;
        }

        if (!info.isSupportReset()) {
            QNLogger.logE("WspScale", "reset: Not supportReset");
            return;
        }

        byte[] sendData = ConvertUtils.cmdWithCheckSum(0x11, 0x01, 0x00);

        WriteRequest request = WriteRequest.buildResponseWriteRequest(sendData
                , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_WRITE_FFE2
                , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1
                , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x11))
                , mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
            boolean result = receiveData[2] == 0x01;
            task.acceptResponse(result ? TaskResponseCode.SUCCESS : TaskResponseCode.FACTORY_DATA_RESET_FAIL);
        });

        mProfileExecutor.addTask(request);
    }

    /**
     * First step of a BLE firmware update. It enables the four OTA characteristics when needed,
     * then asks over FFE2 whether the scale accepts a file of this version and four-byte length.
     * On acceptance it stores the file, splits it into sectors and requests an MTU of 517. Reply
     * 0x02 fails with the low-battery code; any other value fails with BLE_OTA_FAIL.
     */
    @Override
    public void applyBleOta(int fileVersion, byte[] file) {
        if (!mDevice.isSupportBleOta()) {
            QNLogger.logE("WspScale", "startBleOTA: Not supportBleOta");
            return;
        }

        List<SingleTask> taskList = new ArrayList<>();
        EnableRequest enableRequest = getEnableRequestIfNeed(WspScaleProfileExecutorImpl.TYPE_RECV_FW_CHAR_8020);
        if (null != enableRequest) {
            taskList.add(enableRequest);
        }
        enableRequest = getEnableRequestIfNeed(WspScaleProfileExecutorImpl.TYPE_PROGRESS_BAR_CHAR_8021);
        if (null != enableRequest) {
            taskList.add(enableRequest);
        }
        enableRequest = getEnableRequestIfNeed(WspScaleProfileExecutorImpl.TYPE_COMMAND_CHAR_8022);
        if (null != enableRequest) {
            taskList.add(enableRequest);
        }
        enableRequest = getEnableRequestIfNeed(WspScaleProfileExecutorImpl.TYPE_CUSTOMER_CHAR_8023);
        if (null != enableRequest) {
            taskList.add(enableRequest);
        }

        byte[] otaData = ConvertUtils.cmdWithCheckSum(0x12, 0x01, fileVersion, ConvertUtils.int2Bytes(file.length, 4, false));
        WriteRequest request = WriteRequest.buildResponseWriteRequest(otaData
                , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_WRITE_FFE2
                , WspScaleProfileExecutorImpl.TYPE_BODY_COMPOSITION_READ_FFE1
                , ConvertUtils.createMatchByteList(Pair.create(0, (byte) 0x20), Pair.create(1, (byte) 0x12))
                , mProfileExecutor::writeCharacteristic, (response, task) -> {
            boolean result = response[2] == 0x01;
            if (result) {
                task.acceptResponse(TaskResponseCode.SUCCESS);
                // The file is stored only on acceptance, so startBleOta stays inert after a
                // refusal.
                otaFileData = file;
                initSectors();
                // Sectors are ready before the MTU request, so blocks can be cut as soon as
                // startBleOta receives an MTU.
                mProfileExecutor.requestMtu(517);
            } else {
                if (response[2] == 0x02) {
                    task.acceptResponse(TaskResponseCode.BLE_OTA_FAIL_DUE_TO_LOW_BATTERY);
                    onBleOtaFail(TaskResponseCode.BLE_OTA_FAIL_DUE_TO_LOW_BATTERY);
                } else {
                    task.acceptResponse(TaskResponseCode.BLE_OTA_FAIL);
                    onBleOtaFail(TaskResponseCode.BLE_OTA_FAIL);
                }
            }
        });
        taskList.add(request);
        ComposeTask composeTask = new ComposeTask(taskList);
        mProfileExecutor.addTask(composeTask);
    }

    /**
     * Sends the 20-byte start frame on the OTA command characteristic and, once the scale
     * confirms, begins streaming with postOTAFileData. Returns without sending when applyBleOta
     * has stored no file.
     */
    @Override
    public void startBleOta(int useMtu) {
        if (null == otaFileData) {
            return;
        }

        this.useMtu = useMtu;

        QNLogger.logD("WspScale", "useMtu: " + useMtu);

        // Layout: bytes 0 and 1 are 0x01 0x00, bytes 2 to 5 hold the file length, bytes 6 to 17
        // stay zero, and the last two hold a CRC over the first 18 bytes, low byte first.
        byte[] commandFrame = new byte[20];

        byte[] fileLengthBytes = ConvertUtils.int2Bytes(otaFileData.length, 4, true);

        commandFrame[0] = 0x01;
        commandFrame[1] = 0x00;
        System.arraycopy(fileLengthBytes, 0, commandFrame, 2, fileLengthBytes.length);

        int crc = WspOtaUtil.crc(commandFrame, 0, 18);

        commandFrame[18] = (byte) (crc & 0xff);
        commandFrame[19] = (byte) ((crc >> 8) & 0xff);

        WriteRequest startUpgradeRequest = WriteRequest.buildResponseWriteRequest(commandFrame
                , WspScaleProfileExecutorImpl.TYPE_COMMAND_CHAR_8022
                , WspScaleProfileExecutorImpl.TYPE_COMMAND_CHAR_8022
                , ConvertUtils.createMatchByteList(
                Pair.create(0, (byte) 0x03)
                , Pair.create(1, (byte) 0x00)
                , Pair.create(2, (byte) 0x01)
                , Pair.create(3, (byte) 0x00)
        )
                , mProfileExecutor::writeCharacteristic
                , (receiveData, task) -> {
            // The reply is matched on 03 00 01 00; bytes 4 and 5 both zero mean the start was
            // accepted.
            boolean result = receiveData[4] == 0x00 && receiveData[5] == 0x00;
            if (result) {
                task.acceptResponse(TaskResponseCode.SUCCESS);

                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                if (null != manager) {
                    manager.onBleOtaStart(mDevice);
                }

                // Streaming starts at the sector index that initSectors reset to zero.
                postOTAFileData();
            } else {
                task.acceptResponse(TaskResponseCode.BLE_OTA_FAIL);
                onBleOtaFail(TaskResponseCode.BLE_OTA_FAIL);
            }
        });

        mProfileExecutor.addTask(startUpgradeRequest);
    }

    /**
     * Resets both progress indexes and drops the split data so that a later update begins at
     * sector 0, then reports the code to the manager.
     */
    private void onBleOtaFail(TaskResponseCode code) {
        sectors.clear();
        nowPostSectorIndex = 0;

        blocks.clear();
        nowPostBlockIndex = 0;

        WspScaleManager manager = WspScaleManager.getInstance(mContext);
        if (null != manager) {
            manager.onBleOtaFail(code, mDevice);
        }
    }

    /**
     * Splits otaFileData into 4096-byte sectors in order, the last holding the remainder: a
     * 10000-byte file gives 4096, 4096 and 1808. A read from an in-memory array fills the buffer
     * except at the end, and copyOf trims it to the bytes read. An empty file gives no sectors,
     * and postOTAFileData then goes straight to finishBleOta.
     */
    private void initSectors() {
        sectors.clear();
        nowPostSectorIndex = 0;

        try {
            ByteArrayInputStream fis = new ByteArrayInputStream(otaFileData);
            byte[] buf = new byte[4096];
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                byte[] temp = Arrays.copyOf(buf, len);
                sectors.add(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts the current sector into payloads of useMtu - 3 bytes, leaving room for the 3-byte packet
     * header (sector and block index). Example: MTU 517 gives a useMtu of 514 and 511-byte blocks,
     * so a 4096-byte sector becomes 8 full blocks (4088 bytes) plus an 8-byte tail.
     */
    private void initBlocks() {
        // Runs only when blocks is empty, so blocks always belongs to the sector at
        // nowPostSectorIndex.
        blocks.clear();
        nowPostBlockIndex = 0;

        byte[] sector = sectors.get(nowPostSectorIndex);
        int blockLen = useMtu - 3;
        int wholeCount = sector.length / blockLen;
        for (int i = 0; i < wholeCount; i++) {
            byte[] temp = Arrays.copyOfRange(sector, i * blockLen, (i + 1) * blockLen);
            blocks.add(temp);
        }

        // The tail is always added, even when it is empty: a sector whose length divides evenly
        // ends with a zero-length block, which still carries the header and the sector CRC.
        byte[] temp = Arrays.copyOfRange(sector, wholeCount * blockLen, sector.length);
        blocks.add(temp);
    }

    /**
     * Sends the current block of the current sector and continues from the task's own callback
     * until every sector is done, then calls finishBleOta. Blocks before the last of a sector are
     * plain writes whose callback advances the block index. The last block carries the 0xFF marker
     * and a CRC of the whole sector, and the scale's verdict is awaited before the next sector
     * starts.
     */
    private void postOTAFileData() {
        if (nowPostSectorIndex < sectors.size()) {
            if (blocks.isEmpty()) {
                initBlocks();
            }
            // Three header bytes come first: sector index low, sector index high, block index. The
            // last block gets two more bytes for the CRC.
            int lenAll = blocks.get(nowPostBlockIndex).length + 3;
            // Only the last block of a sector is marked and answered by the scale. Every block
            // index before it must stay below 0xFF so it cannot be mistaken for the marker. With
            // MTU 23 (a useMtu of 20), a 4096-byte sector gives 241 blocks, so the highest
            // ordinary index is 239.
            boolean needResponse = nowPostBlockIndex >= blocks.size() - 1;
            if (needResponse) {
                lenAll += 2;
            }

            byte[] realSendData = new byte[lenAll];
            System.arraycopy(blocks.get(nowPostBlockIndex), 0, realSendData, 3, blocks.get(nowPostBlockIndex).length);
            realSendData[0] = (byte) (nowPostSectorIndex & 0xFF);
            realSendData[1] = (byte) ((nowPostSectorIndex >> 8) & 0xFF);
            realSendData[2] = (byte) (needResponse ? 0xFF : nowPostBlockIndex);
            if (needResponse) {
                // The CRC covers the whole sector, not only this block, and is stored low byte
                // first.
                int crc = WspOtaUtil.crc(sectors.get(nowPostSectorIndex), 0, sectors.get(nowPostSectorIndex).length);
                realSendData[lenAll - 2] = (byte) (crc & 0xFF);
                realSendData[lenAll - 1] = (byte) ((crc >> 8) & 0xFF);
            }

            if (!needResponse) {
                WriteRequest otaWriteRequest = WriteRequest.buildWriteRequest(realSendData, WspScaleProfileExecutorImpl.TYPE_RECV_FW_CHAR_8020, mProfileExecutor::writeCharacteristic, (receiveData, task) -> {
                    // Because the index advances in the callback, the next block is built only
                    // after this write's task reports back.
                    nowPostBlockIndex++;

                    postOTAFileData();
                });
                mProfileExecutor.addTask(otaWriteRequest);
            } else {
                // The reply is matched on the two sector-index bytes, tying it to this sector;
                // bytes 2 and 3 both zero accept the sector.
                WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(realSendData
                        , 0L
                        , WspScaleProfileExecutorImpl.TYPE_RECV_FW_CHAR_8020
                        , WspScaleProfileExecutorImpl.TYPE_RECV_FW_CHAR_8020
                        , ConvertUtils.createMatchByteList(Pair.create(0, realSendData[0]), Pair.create(1, realSendData[1]))
                        , mProfileExecutor::writeCharacteristic
                        , (receiveData, task) -> {
                    boolean result = receiveData[2] == 0x00 && receiveData[3] == 0x00;

                    if (result) {
                        task.acceptResponse(TaskResponseCode.SUCCESS);

                        // Clearing blocks makes the next call cut blocks for the next sector.
                        blocks.clear();
                        nowPostBlockIndex = 0;

                        WspScaleManager manager = WspScaleManager.getInstance(mContext);
                        if (null != manager && !sectors.isEmpty()) {
                            // Progress counts the sectors finished before this one, because the
                            // index is raised only afterwards: with 4 sectors it reports 0, 25, 50
                            // and 75, and finishBleOta adds 100.
                            int progress = (nowPostSectorIndex * 100) / sectors.size();
                            manager.onBleOtaProgress(progress, mDevice);
                        }

                        nowPostSectorIndex++;
                        postOTAFileData();
                    } else {
                        task.acceptResponse(TaskResponseCode.BLE_OTA_FAIL);
                        onBleOtaFail(TaskResponseCode.BLE_OTA_FAIL);
                    }
                });
                mProfileExecutor.addTask(writeRequest);
            }
        } else {
            // Reached once every sector has been confirmed, or at once when the file produced no
            // sectors.
            finishBleOta();
        }
    }

    /**
     * Ends the update with a 0x02 0x00 command frame, zero-padded and carrying a CRC like the
     * start frame, and waits for 03 00 02 00. When bytes 4 and 5 are both zero the manager gets
     * progress 100 and then the finish callback; otherwise the common failure path resets the OTA
     * state. postOTAFileData calls it after the last sector.
     */
    public void finishBleOta() {
        byte[] commandFrame = new byte[20];

        commandFrame[0] = 0x02;
        commandFrame[1] = 0x00;

        int crc = WspOtaUtil.crc(commandFrame, 0, 18);

        commandFrame[18] = (byte) (crc & 0xff);
        commandFrame[19] = (byte) ((crc >> 8) & 0xff);

        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(commandFrame
                , WspScaleProfileExecutorImpl.TYPE_COMMAND_CHAR_8022
                , WspScaleProfileExecutorImpl.TYPE_COMMAND_CHAR_8022
                , ConvertUtils.createMatchByteList(
                Pair.create(0, (byte) 0x03)
                , Pair.create(1, (byte) 0x00)
                , Pair.create(2, (byte) 0x02)
                , Pair.create(3, (byte) 0x00)
        )
                , mProfileExecutor::writeCharacteristic
                , (receiveData, task) -> {
            boolean result = receiveData[4] == 0x00 && receiveData[5] == 0x00;
            if (result) {
                task.acceptResponse(TaskResponseCode.SUCCESS);

                WspScaleManager manager = WspScaleManager.getInstance(mContext);
                if (null != manager) {
                    manager.onBleOtaProgress(100, mDevice);
                    manager.onBleOtaFinish(mDevice);
                }
            } else {
                task.acceptResponse(TaskResponseCode.BLE_OTA_FAIL);
                onBleOtaFail(TaskResponseCode.BLE_OTA_FAIL);
            }
        });

        mProfileExecutor.addTask(writeRequest);
    }
}
