/*
 * Turns raw scale packets into model objects: serial text, capability flags, scanned Wi-Fi
 * networks, a command status and weight or body-composition records. Measurements use two packet
 * families that share one compose queue. decodeWeightData or decodeSimple0xA4 handles the first
 * packet: it returns live readings at once, or clears the queue and seeds it with a stored or
 * final packet. decodeIndicatorData or decodeSimple0xA5 then appends follow-up packets until a
 * fixed count is reached and composes them. Composed stored records collect in a synchronized
 * list, while finished live results are returned; SSID fragments use a separate queue.
 */
package com.dravanex.wspscale;

import com.dravanex.blecenter.abstraction.Decoder;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.wspscale.constant.WspMeasureModeType;
import com.dravanex.wspscale.constant.WspScaleDataType;
import com.dravanex.wspscale.model.WspScaleData;
import com.dravanex.wspscale.model.WspScaleDevice;
import com.dravanex.wspscale.model.WspScaleSupportInfo;
import com.dravanex.wspscale.model.WspScaleWifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * All compose state lives in this instance, so the packet counts only line up if one instance sees
 * one device's packets in arrival order.
 */
public class WspScaleDecoder implements Decoder {
    /**
     * Holds the packets of one measurement group. Its first element is the stored-or-final packet
     * seeded by decodeWeightData or decodeSimple0xA4, followed by the indicator packets appended
     * later.
     */
    private final ConcurrentLinkedQueue<byte[]> mComposeQueue = new ConcurrentLinkedQueue<>();
    /**
     * Composed records whose type is STORAGE. They pile up here instead of being returned and stay
     * until clearStorageDataList is called.
     */
    private final List<WspScaleData> mStorageDataList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the SSID fragments of the scan result being assembled. It is reset when fragment
     * number 1 arrives and drained when the last fragment arrives.
     */
    private final ConcurrentLinkedQueue<byte[]> mSSIDComposeQueue = new ConcurrentLinkedQueue<>();

    /**
     * Not public, so instances come from this package or from subclasses.
     */
    protected WspScaleDecoder() {

    }

    public List<WspScaleData> getStorageDataList() {
        // Copies into a new list: ArrayList's constructor calls toArray, which the synchronized
        // wrapper locks, so the caller gets a consistent snapshot that later decoding cannot
        // change.
        return new ArrayList<>(mStorageDataList);
    }

    public void clearStorageDataList() {
        // Stored records are never removed during decoding, so callers must clear them here after
        // consuming them to avoid receiving duplicates.
        mStorageDataList.clear();
    }

    String decodeSn(byte[] data) {
        // Converts the whole packet, without skipping any header bytes.
        String sn = ConvertUtils.ascii2Str(data);
        QNLogger.logInteriorD("WspScale", "读取到SN: " + sn);
        return sn;
    }

    /**
     * Builds a new capability object from the packet and installs it on the device; each flag is
     * read only if the packet is long enough to contain its byte.
     */
    void decode0x2010(byte[] data, WspScaleDevice wspScaleDevice) {
        WspScaleSupportInfo info = new WspScaleSupportInfo();
        if (data.length > 2) {
            // The whole byte is handed over as a unit mask; the kg, lb, st+lb, jin and st getters
            // logged below read their answers from it.
            info.setSupportUnit(ConvertUtils.byte2Int(data[2]));
        }
        if (data.length > 4) {
            // Reading indexes 3 and 4 is in range because the length is above 4; only bit 0 of
            // each byte counts, so 0x01 and 0xFF both mean supported.
            info.setSupportReset((data[3] & 0x01) == 0x01);
            info.setSupportDisSwitch((data[4] & 0x01) == 0x01);
        }
        if (data.length > 6) {
            boolean supportWeight = (data[5] & 0x01) == 0x01;
            boolean supportHR = (data[6] & 0x01) == 0x01;
            info.setSupportWeightShowControl(supportWeight);
            info.setSupportHRCtrl(supportHR);
        }
        // Byte 7 is read only when at least 8 bytes are present.
        if (data.length > 7) {
            boolean supportJapanRouter = (data[7] & 0x01) == 0x01;
            info.setSupportChangeRouterMode(supportJapanRouter);
        }
        // Every flag is logged, including the hold-baby and goal flags this packet never sets,
        // which keep the new object's defaults.
        QNLogger.logInteriorD("WspScale", "是否支持kg: " + info.isSupportKg());
        QNLogger.logInteriorD("WspScale", "是否支持lb: " + info.isSupportLb());
        QNLogger.logInteriorD("WspScale", "是否支持st+lb: " + info.isSupportStLb());
        QNLogger.logInteriorD("WspScale", "是否支持斤: " + info.isSupportJin());
        QNLogger.logInteriorD("WspScale", "是否支持st: " + info.isSupportSt());
        QNLogger.logInteriorD("WspScale", "是否支持秤端出厂恢复设置功能: " + info.isSupportReset());
        QNLogger.logInteriorD("WspScale", "是否支持用户阻抗测量和指标显示控制: " + info.isSupportDisSwitch());
        QNLogger.logInteriorD("WspScale", "是否支持体重显示控制: " + info.isSupportWeightShowControl());
        QNLogger.logInteriorD("WspScale", "是否支持心率测量控制: " + info.isSupportHRCtrl());
        QNLogger.logInteriorD("WspScale", "是否支持抱婴模式: " + info.isSupportHoldBabyMode());
        QNLogger.logInteriorD("WspScale", "是否支持支持设置体重体脂目标: " + info.isSupportSetGoal());
        QNLogger.logInteriorD("WspScale", "是否支持日本路由器: " + info.isSupportChangeRouterMode());
        wspScaleDevice.setWspScaleSupportInfo(info);
    }

    /**
     * Installs a new capability object rather than updating the device's existing one; only the
     * unit mask and the hold-baby and goal flags are set from the packet.
     */
    void decode0xAF(byte[] data, WspScaleDevice wspScaleDevice) {
        WspScaleSupportInfo info = new WspScaleSupportInfo();
        // Requires more than 3 bytes even though only index 2 is read, so a 3-byte packet leaves
        // the unit mask unset.
        if (data.length > 3) {
            info.setSupportUnit(ConvertUtils.byte2Int(data[2]));
        }
        if (data.length > 4) {
            boolean supportHoldBaby = (data[3] & 0x01) == 0x01;
            // Two flags share byte 3: bit 0 is hold-baby and bit 1 is set-goal. For example, 0x03
            // turns both on, while 0x02 turns on only set-goal.
            boolean supportSetGoal = ((data[3] >> 1) & 0x01) == 0x01;

            info.setSupportHoldBabyMode(supportHoldBaby);
            info.setSupportSetGoal(supportSetGoal);
        }
        QNLogger.logInteriorD("WspScale", "是否支持kg: " + info.isSupportKg());
        QNLogger.logInteriorD("WspScale", "是否支持lb: " + info.isSupportLb());
        QNLogger.logInteriorD("WspScale", "是否支持st+lb: " + info.isSupportStLb());
        QNLogger.logInteriorD("WspScale", "是否支持斤: " + info.isSupportJin());
        QNLogger.logInteriorD("WspScale", "是否支持st: " + info.isSupportSt());
        QNLogger.logInteriorD("WspScale", "是否支持秤端出厂恢复设置功能: " + info.isSupportReset());
        QNLogger.logInteriorD("WspScale", "是否支持用户阻抗测量和指标显示控制: " + info.isSupportDisSwitch());
        QNLogger.logInteriorD("WspScale", "是否支持体重显示控制: " + info.isSupportWeightShowControl());
        QNLogger.logInteriorD("WspScale", "是否支持心率测量控制: " + info.isSupportHRCtrl());
        QNLogger.logInteriorD("WspScale", "是否支持抱婴模式: " + info.isSupportHoldBabyMode());
        QNLogger.logInteriorD("WspScale", "是否支持支持设置体重体脂目标: " + info.isSupportSetGoal());
        QNLogger.logInteriorD("WspScale", "是否支持日本路由器: " + info.isSupportChangeRouterMode());
        wspScaleDevice.setWspScaleSupportInfo(info);
    }

    /**
     * Collects SSID fragments and returns null until the packet whose current index equals the
     * total arrives. It then joins all fragments into one network entry.
     */
    WspScaleWifiInfo decode0x56(byte[] data) {
        // The code uses packH as the total fragment count and packL as this fragment's 1-based
        // index.
        int packH = ConvertUtils.byteHighFourBit2Int(data[2]);
        int packL = ConvertUtils.byteLowFourBit2Int(data[2]);
        QNLogger.logInteriorD("WspScale", "SSID数据当前包数: " + packL);
        QNLogger.logInteriorD("WspScale", "SSID数据总包数: " + packH);

        // Fragment 1 starts a new scan result, which discards any leftovers from an incomplete
        // earlier sequence.
        if (packL == 1) {
            mSSIDComposeQueue.clear();
        }

        mSSIDComposeQueue.offer(data);

        // Example: with 3 fragments, calls for index 1 and 2 return null, and the call for index 3
        // joins the three queued fragments.
        if (packH != packL) {
            return null;
        }

        WspScaleWifiInfo wifiInfo = new WspScaleWifiInfo();
        final ArrayList<Byte> ssidList = new ArrayList<>();
        for (int i = 0; i < packH; i++) {
            // Polls exactly packH fragments. If fewer were queued, the missing ones are skipped;
            // if more were queued, the extras stay until the next fragment 1 clears them.
            final byte[] tempData = mSSIDComposeQueue.poll();
            if (null == tempData) {
                continue;
            }
            // 最后的RSSI
            wifiInfo.setRssi(tempData[1]);
            //有效SSID名字的字节数据
            byte[] ssidData = new byte[tempData.length - 4];
            // Skips the first 3 bytes and drops the final byte, so each packet needs at least 4
            // bytes. For example, a 20-byte fragment contributes bytes 3 to 18, which is 16 SSID
            // bytes, while the RSSI read above is overwritten on each pass.
            System.arraycopy(tempData, 3, ssidData, 0, ssidData.length);
            for (int j = 0; j < ssidData.length; j++) {
                ssidList.add(ssidData[j]);
            }
        }
        // Unboxes the joined fragment bytes back into a primitive array, in fragment order.
        byte[] ssidNameArray = new byte[ssidList.size()];
        for (int i = 0; i < ssidList.size(); i++) {
            ssidNameArray[i] = ssidList.get(i);
        }
        // The joined bytes are treated as Base64 text and decoded into the SSID name.
        wifiInfo.setSsid(ConvertUtils.base64Bytes2String(ssidNameArray));
        QNLogger.logInteriorD("WspScale", "扫描到周围WIFI: " + wifiInfo);
        return wifiInfo;
    }

    boolean decode0x74(byte[] data) {
        // Only a status byte of exactly 1 counts as success; any other value, including 0, yields
        // false.
        final int status = ConvertUtils.byte2Int(data[2]);
        //成功
        return status == 1;
    }

    /**
     * Returns a live reading straight away. For a stored or final packet it instead starts a new
     * compose group and returns null.
     */
    WspScaleData decodeWeightData(byte[] data, WspScaleDevice wspScaleDevice) {

        WspScaleData scaleData = new WspScaleData();

        // The byte is sign-extended to int, but shifting and masking with 0x01 still yields the
        // right bit. For example, 0x90 becomes -112, yet (flag >> 7) & 1 is 1 and (flag >> 4) & 1
        // is 1.
        int flag = data[0];
        boolean isStoreData = ((flag >> 4) & 0x01) == 0x01;
        boolean isFinalData = ((flag >> 5) & 0x01) == 0x01;
        boolean isStartMeasureFat = ((flag >> 6) & 0x01) == 0x01;
        boolean isStartMeasureHeart = ((flag >> 7) & 0x01) == 0x01;

        QNLogger.logD("WspScale", "isStoreData :" + isStoreData);
        QNLogger.logD("WspScale", "isFinalData :" + isFinalData);
        QNLogger.logD("WspScale", "isStartMeasureFat :" + isStartMeasureFat);
        QNLogger.logD("WspScale", "isStartMeasureHeart :" + isStartMeasureHeart);

        // A stored or final packet throws away any half-built group, so a group interrupted by
        // missing packets cannot mix with the new one.
        if (isStoreData || isFinalData) {
            //收到非实时测量的包，先把之前的数据清空
            mComposeQueue.clear();
            mComposeQueue.offer(data);
        } else {
            // Type precedence runs real-time, then measuring-fat, then measuring-heart. If bits 6
            // and 7 are both set, heart wins because it is assigned last.
            scaleData.setDataType(WspScaleDataType.REAL_TIME_WEIGHT);
            scaleData.setMeasureModeType(WspMeasureModeType.NORMAL_MODE);
            if (isStartMeasureFat) {
                scaleData.setDataType(WspScaleDataType.MEASURING_FAT);
            }
            if (isStartMeasureHeart) {
                scaleData.setDataType(WspScaleDataType.MEASURING_HEART);
            }
            //当前体重
            final double weight = ConvertUtils.twoByte2Double(data[2], data[1], wspScaleDevice.getWeightRatio());
            scaleData.setWeight(weight);
            //当前称重用户编号
            final int userIndex = ConvertUtils.byte2Int(data[10]);
            scaleData.setUserIndex(userIndex);

            //孕期婴儿模式
            if (data.length > 17) {
                final byte indicatorHex = data[15];
                if ((indicatorHex & 0x01) == 0x01) {
                    //开启孕期相关
                    scaleData.setMeasureModeType(WspMeasureModeType.PREGNANT_MODE);
                    final double leftWeight = ConvertUtils.twoByte2Double(data[17], data[16], 0.1);
                    scaleData.setLeftWeight(leftWeight);
                }
            }
            scaleData.setFullComposeData(true);
        }

        // Only the live branch marks the record complete, so stored and final packets always yield
        // null here.
        return scaleData.isFullComposeData() ? scaleData : null;
    }

    /**
     * Appends an indicator packet and composes the group once it reaches the size expected for the
     * device. It returns a finished live result, or null while waiting or when the composed record
     * is stored.
     */
    WspScaleData decodeIndicatorData(byte[] data, WspScaleDevice wspScaleDevice) {

        WspScaleData scaleData = new WspScaleData();

        WspScaleData tempData = null;
        // Relies on the stored-or-final packet already sitting at the head of the queue. Its bytes
        // become firstData, the weight and flags packet, when composing.
        mComposeQueue.offer(data);

        // Expected group size: 5 packets for eight-electrode devices that also send original
        // resistances, 4 for eight-electrode devices without them, and 3 otherwise. Each count
        // includes the leading weight packet.
        if (wspScaleDevice.isSupportEight()) {
            if (wspScaleDevice.isSupportOverwriteResistance()) {
                // The test uses ==, so composing happens on the exact call that brings the queue
                // to the expected size.
                if (mComposeQueue.size() == 5) {

                    byte[] firstData = mComposeQueue.poll();
                    byte[] secondData = mComposeQueue.poll();
                    byte[] thirdData = mComposeQueue.poll();
                    byte[] fourthData = mComposeQueue.poll();
                    byte[] fifthData = mComposeQueue.poll();

                    // Starts as an incomplete record, so if any poll returned null the check below
                    // treats the group as not ready.
                    tempData = new WspScaleData();
                    if (null != firstData && null != secondData && null != thirdData && null != fourthData && null != fifthData) {
                        tempData = composeWeightAndIndicator(firstData, secondData, thirdData, wspScaleDevice);
                        //阻抗值在4/5位
                        composeEightRes(fourthData, tempData);
                        composeOriginEightRes(fifthData, tempData);
                    }
                    // Clearing after composing ensures the next group starts empty even if a poll
                    // left something behind.
                    mComposeQueue.clear();
                }
            } else {
                if (mComposeQueue.size() == 4) {

                    byte[] firstData = mComposeQueue.poll();
                    byte[] secondData = mComposeQueue.poll();
                    byte[] thirdData = mComposeQueue.poll();
                    byte[] fourthData = mComposeQueue.poll();

                    tempData = new WspScaleData();
                    if (null != firstData && null != secondData && null != thirdData && null != fourthData) {
                        tempData = composeWeightAndIndicator(firstData, secondData, thirdData, wspScaleDevice);
                        //阻抗值在第4包
                        composeEightRes(fourthData, tempData);
                    }
                    mComposeQueue.clear();
                }
            }

        }
        //没有8电极数据
        else {
            // Example: a weight packet followed by two indicator packets reaches 3 on the second
            // indicator call.
            if (mComposeQueue.size() == 3) {

                byte[] firstData = mComposeQueue.poll();
                byte[] secondData = mComposeQueue.poll();
                byte[] thirdData = mComposeQueue.poll();

                tempData = new WspScaleData();
                if (null != firstData && null != secondData && null != thirdData) {
                    tempData = composeWeightAndIndicator(firstData, secondData, thirdData, wspScaleDevice);
                }
                mComposeQueue.clear();
            }
        }

        // A complete STORAGE record goes to the stored list and the call returns null. A complete
        // MEASURE_END record is returned to the caller.
        if (null != tempData && tempData.isFullComposeData()) {
            if (tempData.getDataType() == WspScaleDataType.STORAGE) {
                mStorageDataList.add(tempData);
            } else {
                scaleData = tempData;
            }
        }

        return scaleData.isFullComposeData() ? scaleData : null;
    }

    /**
     * Builds a complete record from the weight packet and two indicator packets; the first packet
     * must hold at least 13 bytes, the second 20 and the third 19.
     */
    private WspScaleData composeWeightAndIndicator(byte[] firstData, byte[] secondData, byte[] thirdData, WspScaleDevice wspScaleDevice) {
        WspScaleData scaleData = new WspScaleData();
        scaleData.setMeasureModeType(WspMeasureModeType.NORMAL_MODE);
        //体重
        final double weight = ConvertUtils.twoByte2Double(firstData[2], firstData[1], wspScaleDevice.getWeightRatio());
        scaleData.setWeight(weight);

        boolean isStoreData = ((firstData[0] >> 4) & 0x01) == 0x01;
        // Only the stored bit decides the type; a final packet without it becomes MEASURE_END.
        scaleData.setDataType(isStoreData ? WspScaleDataType.STORAGE : WspScaleDataType.MEASURE_END);

        //bmi
        final double bmi = ConvertUtils.twoByte2Double(firstData[12], firstData[11], 0.1);
        scaleData.setBmi(bmi);
        //用户编号
        final int userIndex = ConvertUtils.byte2Int(firstData[10]);
        scaleData.setUserIndex(userIndex);
        //测量时间戳
        long measureTime = ConvertUtils.bytesYMDHMS2Utc(new byte[]{firstData[3], firstData[4], firstData[5], firstData[6], firstData[7], firstData[8], firstData[9]});
        measureTime = ConvertUtils.fixMeasureTime(measureTime);
        scaleData.setMeasureTime(measureTime);

        //孕期婴儿模式
        if (firstData.length > 17) {
            final byte indicatorHex = firstData[15];
            if ((indicatorHex & 0x01) == 0x01) {
                //开启孕期相关
                scaleData.setMeasureModeType(WspMeasureModeType.PREGNANT_MODE);
                final double leftWeight = ConvertUtils.twoByte2Double(firstData[17], firstData[16], 0.1);
                scaleData.setLeftWeight(leftWeight);
            }
        }

        //体脂率
        final double bodyFat = ConvertUtils.twoByte2Double(secondData[3], secondData[2], 0.1);
        // The second packet's fields begin at index 2 and run to index 19, with a gap at indexes 4
        // to 11 that is not read.
        scaleData.setBodyFat(bodyFat);
        //BMR
        final int bmr = ConvertUtils.twoByte2Int(secondData[13], secondData[12]);
        scaleData.setBmr(bmr);
        //肌肉率
        final double muscle = ConvertUtils.twoByte2Double(secondData[15], secondData[14], 0.1);
        scaleData.setMuscle(muscle);
        //肌肉量
        final double muscleMass = ConvertUtils.twoByte2Double(secondData[17], secondData[16], 0.05);
        scaleData.setMuscleMass(muscleMass);
        //瘦体重
        final double lbm = ConvertUtils.twoByte2Double(secondData[19], secondData[18], 0.05);
        scaleData.setLbm(lbm);

        //水分率
        final double water = ConvertUtils.twoByte2Double(thirdData[1], thirdData[0], 0.1);
        // The third packet is read from index 0, so unlike the first two it has no header bytes
        // before its fields.
        scaleData.setWater(water);
        //50KHZ阻抗
        int resistance50 = ConvertUtils.twoByte2Int(thirdData[3], thirdData[2]);
        //500KHZ阻抗
        int resistance500 = ConvertUtils.twoByte2Int(thirdData[5], thirdData[4]);
        // Both raw impedances pass through fixResistance before being stored, unlike the
        // eight-electrode values, which are stored as scaled.
        resistance50 = ConvertUtils.fixResistance(resistance50);
        resistance500 = ConvertUtils.fixResistance(resistance500);
        scaleData.setResistance50(resistance50);
        scaleData.setResistance500(resistance500);
        //骨量
        final double bone = ConvertUtils.twoByte2Double(thirdData[7], thirdData[6], 0.05);
        scaleData.setBone(bone);
        //内脏脂肪等级
        final int visFat = ConvertUtils.byte2Int(thirdData[8]);
        scaleData.setVisFat(visFat);
        //皮下脂肪
        final double subFat = ConvertUtils.twoByte2Double(thirdData[10], thirdData[9], 0.1);
        scaleData.setSubFat(subFat);
        //蛋白质
        final double protein = ConvertUtils.twoByte2Double(thirdData[12], thirdData[11], 0.1);
        scaleData.setProtein(protein);
        //身体年龄
        final int bodyAge = ConvertUtils.byte2Int(thirdData[13]);
        scaleData.setBodyAge(bodyAge);
        //心率
        final int heartRate = ConvertUtils.byte2Int(thirdData[14]);
        scaleData.setHeartRate(heartRate);
        //身体得分
        final double bodyScore = ConvertUtils.twoByte2Double(thirdData[16], thirdData[15], 0.1);
        scaleData.setBodyScore(bodyScore);
        //身体类型
        final int bodyShape = ConvertUtils.byte2Int(thirdData[17]);
        scaleData.setBodyShape(bodyShape);
        //心脏指数
        final double heartIndex = ConvertUtils.byte2Double(thirdData[18], 0.1);
        scaleData.setHeartIndex(heartIndex);

        // Marks the record as complete, which the caller's completeness check depends on.
        scaleData.setFullComposeData(true);
        return scaleData;
    }

    /**
     * Reads ten impedance values from 20 bytes as consecutive byte pairs: left foot, right foot,
     * left hand, right hand and trunk, each at 20 and then 100. Each value is scaled by 0.1.
     */
    private void composeEightRes(byte[] eightResData, WspScaleData wspScaleData) {
        //左脚20
        double resistanceLF20 = ConvertUtils.twoByte2Double(eightResData[1], eightResData[0], 0.1);
        //左脚100
        double resistanceLF100 = ConvertUtils.twoByte2Double(eightResData[3], eightResData[2], 0.1);
        //右脚20
        double resistanceRF20 = ConvertUtils.twoByte2Double(eightResData[5], eightResData[4], 0.1);
        //右脚100
        double resistanceRF100 = ConvertUtils.twoByte2Double(eightResData[7], eightResData[6], 0.1);
        //左手20
        double resistanceLH20 = ConvertUtils.twoByte2Double(eightResData[9], eightResData[8], 0.1);
        //左手100
        double resistanceLH100 = ConvertUtils.twoByte2Double(eightResData[11], eightResData[10], 0.1);
        //右手20
        double resistanceRH20 = ConvertUtils.twoByte2Double(eightResData[13], eightResData[12], 0.1);
        //右手100
        double resistanceRH100 = ConvertUtils.twoByte2Double(eightResData[15], eightResData[14], 0.1);
        //躯干20
        double resistanceT20 = ConvertUtils.twoByte2Double(eightResData[17], eightResData[16], 0.1);
        //躯干100
        double resistanceT100 = ConvertUtils.twoByte2Double(eightResData[19], eightResData[18], 0.1);


        // Writes into the record passed in, so it must run after composeWeightAndIndicator has
        // created that record.
        wspScaleData.setLeftFoot20(resistanceLF20);
        wspScaleData.setLeftFoot100(resistanceLF100);
        wspScaleData.setRightFoot20(resistanceRF20);
        wspScaleData.setRightFoot100(resistanceRF100);
        wspScaleData.setLeftHand20(resistanceLH20);
        wspScaleData.setLeftHand100(resistanceLH100);
        wspScaleData.setRightHand20(resistanceRH20);
        wspScaleData.setRightHand100(resistanceRH100);
        wspScaleData.setTrunk20(resistanceT20);
        wspScaleData.setTrunk100(resistanceT100);
    }

    /**
     * Uses the same 20-byte pair layout as composeEightRes, but for the fifth packet, storing the
     * values in the original-resistance fields.
     */
    private void composeOriginEightRes(byte[] originEightResData, WspScaleData wspScaleData) {
        //左脚20
        double originResistanceLF20 = ConvertUtils.twoByte2Double(originEightResData[1], originEightResData[0], 0.1);
        //左脚100
        double originResistanceLF100 = ConvertUtils.twoByte2Double(originEightResData[3], originEightResData[2], 0.1);
        //右脚20
        double originResistanceRF20 = ConvertUtils.twoByte2Double(originEightResData[5], originEightResData[4], 0.1);
        //右脚100
        double originResistanceRF100 = ConvertUtils.twoByte2Double(originEightResData[7], originEightResData[6], 0.1);
        //左手20
        double originResistanceLH20 = ConvertUtils.twoByte2Double(originEightResData[9], originEightResData[8], 0.1);
        //左手100
        double originResistanceLH100 = ConvertUtils.twoByte2Double(originEightResData[11], originEightResData[10], 0.1);
        //右手20
        double originResistanceRH20 = ConvertUtils.twoByte2Double(originEightResData[13], originEightResData[12], 0.1);
        //右手100
        double originResistanceRH100 = ConvertUtils.twoByte2Double(originEightResData[15], originEightResData[14], 0.1);
        //躯干20
        double originResistanceT20 = ConvertUtils.twoByte2Double(originEightResData[17], originEightResData[16], 0.1);
        //躯干100
        double originResistanceT100 = ConvertUtils.twoByte2Double(originEightResData[19], originEightResData[18], 0.1);


        wspScaleData.setOriginLeftFoot20(originResistanceLF20);
        wspScaleData.setOriginLeftFoot100(originResistanceLF100);
        wspScaleData.setOriginRightFoot20(originResistanceRF20);
        wspScaleData.setOriginRightFoot100(originResistanceRF100);
        wspScaleData.setOriginLeftHand20(originResistanceLH20);
        wspScaleData.setOriginLeftHand100(originResistanceLH100);
        wspScaleData.setOriginRightHand20(originResistanceRH20);
        wspScaleData.setOriginRightHand100(originResistanceRH100);
        wspScaleData.setOriginTrunk20(originResistanceT20);
        wspScaleData.setOriginTrunk100(originResistanceT100);
        // Only this path sets the flag, so records from four-packet eight-electrode groups leave
        // it at its default.
        wspScaleData.setHasOriginEightRes(true);
    }

    /**
     * 解析单个A4包：实时数据直接返回，存储或最终数据放入组包队列
     */
    WspScaleData decodeSimple0xA4(byte[] data, WspScaleDevice wspScaleDevice) {

        // Stays incomplete unless the live branch below marks it, which is what makes stored and
        // final packets return null.
        WspScaleData scaleData = new WspScaleData();

        //数据格式说明
        int flag = data[2];
        // Bit layout of byte 2: bit 0 fat, bit 1 heart, bit 2 stored, bit 3 final, bit 4 pregnant,
        // bit 5 hold-baby and bit 6 lb precision. For example, 0x24 is stored data in hold-baby
        // mode.
        boolean isStoreData = ((flag >> 2) & 0x01) == 0x01;
        boolean isFinalData = ((flag >> 3) & 0x01) == 0x01;
        boolean isStartMeasureFat = (flag & 0x01) == 0x01;
        boolean isStartMeasureHeart = ((flag >> 1) & 0x01) == 0x01;
        //孕期数据
        boolean isPregnantMeasure = ((flag >> 4) & 0x01) == 0x01;
        //抱婴数据
        boolean isHoldBabyMeasure = ((flag >> 5) & 0x01) == 0x01;
        //lb精度
        final int lbPrecision = (flag >> 6) & 0x01;

        QNLogger.logD("WspScale", "isStoreData :" + isStoreData);
        QNLogger.logD("WspScale", "isFinalData :" + isFinalData);
        QNLogger.logD("WspScale", "isStartMeasureFat :" + isStartMeasureFat);
        QNLogger.logD("WspScale", "isStartMeasureHeart :" + isStartMeasureHeart);
        QNLogger.logD("WspScale", "isPregnantMeasure :" + isPregnantMeasure);
        QNLogger.logD("WspScale", "isHoldBabyMeasure :" + isHoldBabyMeasure);
        QNLogger.logD("WspScale", "lbPrecision :" + lbPrecision);

        // The same reset-and-seed rule as decodeWeightData. This packet later becomes firstData in
        // composeSimpleWeightAndIndicator.
        if (isStoreData || isFinalData) {
            //收到非实时测量的包，先把之前的数据清空
            mComposeQueue.clear();
            mComposeQueue.offer(data);
        } else {
            // Heart outranks fat for the data type, and hold-baby outranks pregnant for the mode,
            // because each later assignment overwrites the earlier one.
            scaleData.setDataType(WspScaleDataType.REAL_TIME_WEIGHT);
            scaleData.setMeasureModeType(WspMeasureModeType.NORMAL_MODE);
            if (isStartMeasureFat) {
                scaleData.setDataType(WspScaleDataType.MEASURING_FAT);
            }
            if (isStartMeasureHeart) {
                scaleData.setDataType(WspScaleDataType.MEASURING_HEART);
            }
            if (isPregnantMeasure) {
                scaleData.setMeasureModeType(WspMeasureModeType.PREGNANT_MODE);
            }
            if (isHoldBabyMeasure) {
                scaleData.setMeasureModeType(WspMeasureModeType.HOLD_BABY_MODE);
            }
            // The value is the single bit 6, so it is always 0 or 1.
            scaleData.setLbPrecision(lbPrecision);
            //当前称重用户编号
            final int userIndex = ConvertUtils.byte2Int(data[3]);
            scaleData.setUserIndex(userIndex);
            //当前体重
            final double weight = ConvertUtils.twoByte2Double(data[12], data[11], wspScaleDevice.getWeightRatio());
            scaleData.setWeight(weight);
            //左秤体重
            final double leftWeight = ConvertUtils.twoByte2Double(data[14], data[13], 0.1);
            // Unlike decodeWeightData, the left-side weight is read regardless of mode, so packets
            // must be at least 15 bytes long.
            scaleData.setLeftWeight(leftWeight);

            scaleData.setFullComposeData(true);
        }

        return scaleData.isFullComposeData() ? scaleData : null;
    }

    /**
     * A5数据凑满3个包后组合解析
     */
    WspScaleData decodeSimple0xA5(byte[] data, WspScaleDevice wspScaleDevice) {

        // Returned only if a composed live result replaces it below; otherwise the call returns
        // null.
        WspScaleData scaleData = new WspScaleData();

        WspScaleData tempData = null;
        mComposeQueue.offer(data);
        // Three packets means the seeded A4 packet plus two A5 packets. The group composes on the
        // second A5 call.
        if (mComposeQueue.size() == 3) {

            byte[] firstData = mComposeQueue.poll();
            byte[] secondData = mComposeQueue.poll();
            byte[] thirdData = mComposeQueue.poll();

            tempData = new WspScaleData();
            if (null != firstData && null != secondData && null != thirdData) {
                tempData = composeSimpleWeightAndIndicator(firstData, secondData, thirdData, wspScaleDevice);
            }
            mComposeQueue.clear();
        }

        // Stored records go to the list and yield null, the same routing as decodeIndicatorData.
        if (null != tempData && tempData.isFullComposeData()) {
            if (tempData.getDataType() == WspScaleDataType.STORAGE) {
                mStorageDataList.add(tempData);
            } else {
                scaleData = tempData;
            }
        }

        return scaleData.isFullComposeData() ? scaleData : null;
    }

    /**
     * Decodes a group whose first packet uses the A4 layout and whose other two use the A5 layout;
     * their fields begin at index 3, not index 0.
     */
    private WspScaleData composeSimpleWeightAndIndicator(byte[] firstData, byte[] secondData, byte[] thirdData, WspScaleDevice wspScaleDevice) {

        WspScaleData scaleData = new WspScaleData();

        //数据格式说明
        int flag = firstData[2];
        // Only the stored, pregnant, hold-baby and precision bits are read here. The final bit
        // plays no part, so non-stored groups become MEASURE_END.
        boolean isStoreData = ((flag >> 2) & 0x01) == 0x01;
        //孕期数据
        boolean isPregnantMeasure = ((flag >> 4) & 0x01) == 0x01;
        //抱婴数据
        boolean isHoldBabyMeasure = ((flag >> 5) & 0x01) == 0x01;
        //lb精度
        final int lbPrecision = (flag >> 6) & 0x01;

        scaleData.setDataType(isStoreData ? WspScaleDataType.STORAGE : WspScaleDataType.MEASURE_END);
        scaleData.setMeasureModeType(WspMeasureModeType.NORMAL_MODE);
        if (isPregnantMeasure) {
            scaleData.setMeasureModeType(WspMeasureModeType.PREGNANT_MODE);
        }
        if (isHoldBabyMeasure) {
            scaleData.setMeasureModeType(WspMeasureModeType.HOLD_BABY_MODE);
        }
        scaleData.setLbPrecision(lbPrecision);
        //用户编号
        final int userIndex = ConvertUtils.byte2Int(firstData[3]);
        scaleData.setUserIndex(userIndex);
        //测量时间戳
        long measureTime = ConvertUtils.bytesYMDHMS2Utc(new byte[]{firstData[4], firstData[5], firstData[6], firstData[7], firstData[8], firstData[9], firstData[10]});
        measureTime = ConvertUtils.fixMeasureTime(measureTime);
        scaleData.setMeasureTime(measureTime);
        //当前体重
        final double weight = ConvertUtils.twoByte2Double(firstData[12], firstData[11], wspScaleDevice.getWeightRatio());
        scaleData.setWeight(weight);
        //左秤体重
        final double leftWeight = ConvertUtils.twoByte2Double(firstData[14], firstData[13], 0.1);
        scaleData.setLeftWeight(leftWeight);

        //50KHZ阻抗
        int resistance50 = ConvertUtils.twoByte2Int(secondData[4], secondData[3]);
        //500KHZ阻抗
        int resistance500 = ConvertUtils.twoByte2Int(secondData[6], secondData[5]);
        // Both impedances are adjusted by fixResistance before being stored, the same as in
        // composeWeightAndIndicator.
        resistance50 = ConvertUtils.fixResistance(resistance50);
        resistance500 = ConvertUtils.fixResistance(resistance500);
        scaleData.setResistance50(resistance50);
        scaleData.setResistance500(resistance500);

        //bmi
        final double bmi = ConvertUtils.twoByte2Double(secondData[8], secondData[7], 0.1);
        scaleData.setBmi(bmi);
        //体脂率
        final double bodyFat = ConvertUtils.twoByte2Double(secondData[10], secondData[9], 0.1);
        scaleData.setBodyFat(bodyFat);
        //水分率
        final double water = ConvertUtils.twoByte2Double(secondData[12], secondData[11], 0.1);
        scaleData.setWater(water);
        //肌肉率
        final double muscle = ConvertUtils.twoByte2Double(secondData[14], secondData[13], 0.1);
        scaleData.setMuscle(muscle);
        //BMR
        final int bmr = ConvertUtils.twoByte2Int(secondData[16], secondData[15]);
        scaleData.setBmr(bmr);
        //骨量
        final double bone = ConvertUtils.twoByte2Double(secondData[18], secondData[17], 0.05);
        // The second packet must hold at least 19 bytes, since bone mass is read from indexes 17
        // and 18.
        scaleData.setBone(bone);

        //心率
        final int heartRate = ConvertUtils.byte2Int(thirdData[3]);
        // The third packet's fields begin at index 3 and run to index 17, so it needs at least 18
        // bytes.
        scaleData.setHeartRate(heartRate);
        //心脏指数
        final double heartIndex = ConvertUtils.byte2Double(thirdData[4], 0.1);
        scaleData.setHeartIndex(heartIndex);
        //内脏脂肪等级
        final int visFat = ConvertUtils.byte2Int(thirdData[5]);
        scaleData.setVisFat(visFat);
        //身体年龄
        final int bodyAge = ConvertUtils.byte2Int(thirdData[6]);
        scaleData.setBodyAge(bodyAge);
        //身体类型
        final int bodyShape = ConvertUtils.byte2Int(thirdData[7]);
        scaleData.setBodyShape(bodyShape);
        //皮下脂肪
        final double subFat = ConvertUtils.twoByte2Double(thirdData[9], thirdData[8], 0.1);
        scaleData.setSubFat(subFat);
        //蛋白质
        final double protein = ConvertUtils.twoByte2Double(thirdData[11], thirdData[10], 0.1);
        scaleData.setProtein(protein);
        //身体得分
        final double bodyScore = ConvertUtils.twoByte2Double(thirdData[13], thirdData[12], 0.1);
        scaleData.setBodyScore(bodyScore);
        //肌肉量
        final double muscleMass = ConvertUtils.twoByte2Double(thirdData[15], thirdData[14], 0.05);
        scaleData.setMuscleMass(muscleMass);
        //瘦体重
        final double lbm = ConvertUtils.twoByte2Double(thirdData[17], thirdData[16], 0.05);
        scaleData.setLbm(lbm);

        // Marks the record complete so decodeSimple0xA5 routes it to the stored list or returns
        // it.
        scaleData.setFullComposeData(true);
        return scaleData;
    }
}
