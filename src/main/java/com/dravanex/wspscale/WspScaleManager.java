/*
 * Entry point for the app to find, connect to and control these scales, kept as one process-wide
 * instance. After init registers it with BleOperator, each scan result is turned into a device
 * object and relayed to the scan listener. connect creates one executor per MAC in the inherited
 * mDeviceMap, and every control method checks the device and that executor's isConnected flag
 * before handing the command to it. The class also implements the status, data, event and OTA
 * listener interfaces, so callbacks reaching it are re-posted to the main thread and passed to
 * whichever app listener is set at that moment.
 */
package com.dravanex.wspscale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dravanex.blecenter.abstraction.DeviceManager;
import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleOperator;
import com.dravanex.blecenter.opera.BleProfileExecutor;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.wspscale.abstraction.listener.WspScaleBleOtaListener;
import com.dravanex.wspscale.abstraction.listener.WspScaleDataListener;
import com.dravanex.wspscale.abstraction.listener.WspScaleEventListener;
import com.dravanex.wspscale.abstraction.listener.WspScaleScanListener;
import com.dravanex.wspscale.abstraction.listener.WspScaleStatusListener;
import com.dravanex.wspscale.model.WspScaleData;
import com.dravanex.wspscale.model.WspScaleDevice;
import com.dravanex.wspscale.model.WspScaleUser;
import com.dravanex.wspscale.model.WspScaleWifiInfo;

import java.util.List;

/**
 * Wsp秤管理类
 */
public class WspScaleManager extends DeviceManager<WspScaleProfileExecutorImpl, WspScaleDevice>
        implements WspScaleStatusListener, WspScaleDataListener, WspScaleEventListener,WspScaleBleOtaListener {

    /**
     * Holds the single instance created lazily by getInstance; volatile makes a fully built
     * instance visible to threads that read it outside the synchronized block.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile WspScaleManager instance = null;
    /**
     * App-side listeners, one per callback group; each stays null until its setter is called, and
     * while it is null the matching callbacks are dropped.
     */
    private WspScaleScanListener wspScaleScanListener;
    private WspScaleStatusListener wspScaleStatusListener;
    private WspScaleDataListener wspScaleDataListener;
    private WspScaleEventListener wspScaleEventListener;
    private WspScaleBleOtaListener wspScaleBleOtaListener;

    /**
     * Private so instances come only from getInstance, which passes the context returned by
     * BleOperator.getApplicationCtx rather than the caller's own; the main-looper handler makes
     * every relayed callback run on the main thread.
     */
    private WspScaleManager(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 初始化方法 必须调用
     * 所有与扫描相关的方法都需要通过此方法，先获取[WspScaleManager]对象，
     * 然后再调用相关操作方法
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // getInstance returns null when no application context can be obtained, and in that case
        // no scan listener is registered, so scan results never reach onDeviceAppear.
        WspScaleManager wspScaleManager = getInstance(context);
        if (null != wspScaleManager) {
            // 添加扫描结果监听
            BleOperator.addScanListener(wspScaleManager);
        }
    }

    /**
     * 获取实例对象
     * 无法获取应用上下文时返回null
     *
     * @param context 上下文
     * @return 实例对象
     */
    public static WspScaleManager getInstance(Context context) {
        // The context is resolved before the singleton is checked, so a call that cannot resolve
        // it returns null even if an instance already exists.
        Context ctx = BleOperator.getApplicationCtx(context);
        if (null != ctx) {
            // Double-checked creation: the outer test skips the lock once the instance exists, and
            // the inner test stops two threads that both passed the outer test from each building
            // one.
            if (null == instance) {
                synchronized (BleProfileExecutor.class) {
                    if (null == instance) {
                        instance = new WspScaleManager(ctx);
                    }
                }
            }
            // The first successful call fixes the stored context; later calls return the same
            // instance whatever context they pass.
            return instance;
        }
        return null;
    }

    /**
     * 移除此设备的执行者实现对象
     * 仅当当前记录的执行者与传入的执行者相同时才移除
     *
     * @param mac                    设备mac
     * @param willBeRemovedExecutors 待移除的执行者实现对象
     */
    protected synchronized void removeDevice(String mac, WspScaleProfileExecutorImpl willBeRemovedExecutors) {
        // An empty or null MAC removes nothing, and no log line is written.
        if (!TextUtils.isEmpty(mac)) {
            WspScaleProfileExecutorImpl executorImpl = mDeviceMap.get(mac);
            // The entry is removed only if it is still the given executor, so a stale executor
            // cannot drop a newer one. Example: connect to MAC A makes E1, a second connect
            // replaces it with E2; removeDevice(A, E1) then finds E2, the equals test fails, and
            // E2 stays.
            if (null != executorImpl && executorImpl.equals(willBeRemovedExecutors)) {
                mDeviceMap.remove(mac);
                QNLogger.logD("WspScale", "Now Wsp DeviceMap Size: " + mDeviceMap.size());
            }
        }
    }

    /**
     * 设置wsp秤扫描监听
     *
     * @param wspScaleScanListener 监听
     */
    public void setWspScaleScanListener(WspScaleScanListener wspScaleScanListener) {
        // Takes effect for the next scan result handed to onDeviceAppear; passing null stops scan
        // forwarding.
        this.wspScaleScanListener = wspScaleScanListener;
    }

    /**
     * 设置wsp秤状态监听
     *
     * @param wspScaleStatusListener 监听
     */
    public void setWspScaleStatusListener(WspScaleStatusListener wspScaleStatusListener) {
        // Read each time a connection callback is relayed; null silences connect, disconnect,
        // failure and interact notifications.
        this.wspScaleStatusListener = wspScaleStatusListener;
    }

    /**
     * 设置wsp秤数据监听
     *
     * @param wspScaleDataListener 监听
     */
    public void setWspScaleDataListener(WspScaleDataListener wspScaleDataListener) {
        // Read each time a measurement callback is relayed; null drops real-time, fat, heart, end
        // and storage data.
        this.wspScaleDataListener = wspScaleDataListener;
    }

    /**
     * 设置wsp秤事件监听
     *
     * @param wspScaleEventListener 监听
     */
    public void setWspScaleEventListener(WspScaleEventListener wspScaleEventListener) {
        // Read each time an event callback is relayed; null drops pairing, user and unit results.
        this.wspScaleEventListener = wspScaleEventListener;
    }

    /**
     * 设置Wsp秤Ble升级监听
     *
     * @param wspScaleBleOtaListener 监听
     */
    public void setWspScaleBleOtaListener(WspScaleBleOtaListener wspScaleBleOtaListener) {
        // Read each time an OTA callback is relayed; null drops start, progress, fail and finish
        // notices.
        this.wspScaleBleOtaListener = wspScaleBleOtaListener;
    }

    /**
     * 配网
     *
     * @param wspScaleWifiInfo 配网参数
     * @param wspScaleDevice   目标设备
     * @return 方法调用结果 true成功 false失败
     */
    public boolean sendWifiInfo(WspScaleWifiInfo wspScaleWifiInfo, WspScaleDevice wspScaleDevice) {
        // Device and connection checks run first, so a missing or disconnected device fails here
        // before the Wi-Fi data is looked at.
        boolean commonCheckResult = commonInvokeCheck(wspScaleDevice, "sendWifiInfo");
        if (!commonCheckResult) {
            return false;
        }

        if (null == wspScaleWifiInfo) {
            QNLogger.logE("WspScale", "传入的 wspScaleWifiInfo 为null!");
            return false;
        }

        // Validation of the network fields is left to WspScaleWifiInfo.checkValid; the whole
        // object is written to the error log when it fails.
        if (!wspScaleWifiInfo.checkValid()) {
            QNLogger.logE("WspScale", "无效的WiFi配置: " + wspScaleWifiInfo);
            return false;
        }

        // commonInvokeCheck has just found a connected executor for this MAC, so the lookup is
        // expected to return it.
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(wspScaleDevice.getMac());
        executor.sendWifiInfo(wspScaleWifiInfo);
        // true only means the request was handed to the executor, not that the scale joined the
        // network.
        return true;
    }

    /**
     * 应用BleOta软件包
     *
     * @param otaVer       ota版本号
     * @param otaFileData  ota文件字节数据
     * @param wspScaleDevice 目标设备
     * @return 方法调用结果 true成功 false失败
     */
    public boolean applyBleOta(int otaVer, byte[] otaFileData, WspScaleDevice wspScaleDevice) {
        // The shared check logs under the label startBleOta rather than this method's name.
        boolean commonCheckResult = commonInvokeCheck(wspScaleDevice, "startBleOta");
        if (!commonCheckResult) {
            return false;
        }

        // Zero is accepted as a version; only negatives are refused, e.g. otaVer -1 returns false
        // and otaVer 0 goes on to the file check.
        if (otaVer < 0) {
            QNLogger.logE("WspScale", "传入非法的otaVer");
            return false;
        }

        // Both a null array and a zero-length array are refused before any transfer starts.
        if (null == otaFileData || otaFileData.length == 0) {
            QNLogger.logE("WspScale", "传入非法的otaFileData");
            return false;
        }


        WspScaleProfileExecutorImpl executor = mDeviceMap.get(wspScaleDevice.getMac());
        // The byte array is passed to the executor as is; progress and outcome come back later
        // through the OTA callbacks below.
        executor.applyBleOta(otaVer, otaFileData);
        return true;
    }
    /**
     * 删除用户列表
     *
     * @param indexList      用户索引列表
     * @param wspScaleDevice 目标设备
     * @return 方法调用结果 true成功 false失败
     */
    public boolean deleteUserList(List<Integer> indexList, WspScaleDevice wspScaleDevice) {
        // Connection is checked before the index list, so an unconnected device fails even with a
        // valid list.
        boolean commonCheckResult = commonInvokeCheck(wspScaleDevice, "deleteUserList");
        if (!commonCheckResult) {
            return false;
        }

        // A null or empty list returns false; the indexes themselves are not range-checked or
        // de-duplicated here.
        if (null == indexList || indexList.size() == 0) {
            QNLogger.logE("WspScale", "传入非法的indexes");
            return false;
        }

        WspScaleProfileExecutorImpl executor = mDeviceMap.get(wspScaleDevice.getMac());
        executor.deleteUserList(indexList);
        return true;
    }

    /**
     * 设置体脂秤称体组件称单位
     *
     * @param targetWeightUnit 目标单位
     * @param wspScaleDevice   目标设备
     * @return 方法调用结果 true成功 false失败
     */
    public boolean setScaleUnit(WeightUnitEnum targetWeightUnit, WspScaleDevice wspScaleDevice) {
        // Requires a connected executor for this device, like every control method.
        boolean commonCheckResult = commonInvokeCheck(wspScaleDevice, "setScaleUnit");
        if (!commonCheckResult) {
            return false;
        }

        if (null == targetWeightUnit) {
            QNLogger.logE("WspScale", "传入非法的targetWeightUnit");
            return false;
        }

        // true only reports that the command was passed on; the scale's answer arrives through
        // onSetUnitResult.
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(wspScaleDevice.getMac());
        executor.setScaleUnit(targetWeightUnit);
        return true;
    }

    /**
     * 注册/访客
     *
     * @param wspScaleUser 用户对象
     * @param wspScaleDevice 目标设备
     * @return 方法调用结果 true成功 false失败
     */
    public boolean registerOrVisitUser(WspScaleUser wspScaleUser, WspScaleDevice wspScaleDevice) {
        // Device and connection checks come before the user check, in the same order as the other
        // control methods.
        boolean commonCheckResult = commonInvokeCheck(wspScaleDevice, "registerOrVisitUser");
        if (!commonCheckResult) {
            return false;
        }
        if (null == wspScaleUser) {
            QNLogger.logE("WspScale", "传入非法的wspScaleUser");
            return false;
        }

        // One call covers both registering and visiting; which one happens depends on the
        // WspScaleUser contents and the executor, and the result returns through the register or
        // visit callbacks.
        WspScaleProfileExecutorImpl executor = mDeviceMap.get(wspScaleDevice.getMac());
        executor.registerOrVisitUser(wspScaleUser);
        return true;
    }

    /**
     * 设置称的体重显示
     *
     * @param weightShow 体重显示设置
     * @param wspScaleDevice 目标设备
     * @return 方法调用结果 true成功 false失败
     */
    public boolean setWeightShow(boolean weightShow, WspScaleDevice wspScaleDevice) {
        // No argument check follows because a boolean cannot be null; only the device and
        // connection gates apply.
        boolean commonCheckResult = commonInvokeCheck(wspScaleDevice, "setWeightShow");
        if (!commonCheckResult) {
            return false;
        }

        WspScaleProfileExecutorImpl executor = mDeviceMap.get(wspScaleDevice.getMac());
        executor.setWeightShow(weightShow);
        return true;
    }

    /**
     * 执行控制方法之间需要先执行各项合法判定
     *
     * @param wspScaleDevice   体脂秤设备
     * @param invokeMethodName 方法名 用以打印日志
     * @return 是否能够交互
     */
    private boolean commonInvokeCheck(WspScaleDevice wspScaleDevice, String invokeMethodName) {
        // The null test comes first so checkValid and getMac are never called on a null device.
        if (null == wspScaleDevice) {
            QNLogger.logE("WspScale", invokeMethodName + " 传入的wspScaleDevice为null!");
            return false;
        }

        // What makes a device valid is decided by WspScaleDevice.checkValid; the device is logged
        // when it fails.
        if (!wspScaleDevice.checkValid()) {
            QNLogger.logE("WspScale", invokeMethodName + " 无效的设备: " + wspScaleDevice);
            return false;
        }

        WspScaleProfileExecutorImpl executor = mDeviceMap.get(wspScaleDevice.getMac());
        // Both a missing map entry (never connected, or removed) and an entry whose isConnected
        // flag is false count as not connected, so commands sent while a connection is still
        // starting return false.
        if (null == executor || !executor.isConnected) {
            QNLogger.logE("WspScale", invokeMethodName + " 尚未连接到此设备");
            return false;
        }

        return true;
    }

    /**
     * 设备扫描到
     *
     * @param callbackType 回调类型
     * @param result       扫描结果实例
     */
    public void onDeviceAppear(int callbackType, ScanResult result) {
        // buildDevice returns null for results it does not take as this scale, and those are
        // dropped without logging, so only matching devices are logged and forwarded.
        WspScaleDevice qnwspDevice = WspScaleDevice.buildDevice(result);
        if (null != qnwspDevice) {
            QNLogger.logD("WspScale", "发现wsp秤: " + qnwspDevice);
            // The listener is copied to a local first so the posted task uses the listener set at
            // this moment, even if the setter is called before the task runs.
            WspScaleScanListener listener = wspScaleScanListener;
            if (null != listener) {
                mHandler.post(() -> listener.onDeviceAppear(qnwspDevice));
            }
        }
    }

    /**
     * 开始扫描
     */
    public void onStartScan() {
        // Scan start and stop are only logged; nothing is forwarded to the app listener.
        QNLogger.logD("WspScale", "onStartScan: ");
    }

    /**
     * 结束扫描
     */
    public void onStopScan() {
        QNLogger.logD("WspScale", "onStopScan: ");
    }

    /**
     * 连接
     *
     * @param wspScaleDevice 目标设备
     * @param operation      操作内容
     */
    @Override
    public void connect(WspScaleDevice wspScaleDevice, Operation operation) {
        // An operation without a weight unit is refused before any executor exists, so no
        // connection attempt or callback follows.
        if (null == operation || null == operation.getWeightUnit()) {
            QNLogger.logE("WspScale", "操作符无效");
            return;
        }

        // The device must be non-null because getMac is called on it; an empty MAC makes the call
        // do nothing and report nothing.
        if (!TextUtils.isEmpty(wspScaleDevice.getMac())) {
            WspScaleProfileExecutorImpl executor = mDeviceMap.get(wspScaleDevice.getMac());
            // A second connect to the same MAC first disconnects the old executor and then
            // replaces it in the map, so only the newest executor is tracked.
            if (null != executor) {
                executor.disconnect();
                QNLogger.logE("WspScale", "重复连接，先执行断开操作");
            }

            // The new executor is stored before connect() runs, so commonInvokeCheck and
            // disconnect(mac) can find it from the start of the connection attempt.
            executor = new WspScaleProfileExecutorImpl(mContext, wspScaleDevice, operation);
            mDeviceMap.put(wspScaleDevice.getMac(), executor);
            executor.connect();
        }
    }

    /**
     * 根据mac断开
     * 本地无mac则说明设备未被连接过或者已经断开 此方法不必做其他处理
     *
     * @param mac 目标设备mac
     */
    public void disconnect(String mac) {
        // The map entry is not removed here; only the executor's disconnect is called, and an
        // unknown or empty MAC does nothing.
        if (!TextUtils.isEmpty(mac)) {
            WspScaleProfileExecutorImpl executor = mDeviceMap.get(mac);
            if (null != executor) {
                executor.disconnect();
            }
        }
    }

    /**
     * 连接成功
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onConnected(WspScaleDevice wspScaleDevice) {
        // Each status relay copies the listener field, drops the event when the listener or device
        // is null, and posts the call to the main thread.
        WspScaleStatusListener listener = wspScaleStatusListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onConnected(wspScaleDevice));
        }
    }

    /**
     * 断开连接
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onDisconnected(WspScaleDevice wspScaleDevice) {
        // Same pattern as onConnected: copy the field, drop on null listener or device, post to
        // main thread.
        WspScaleStatusListener listener = wspScaleStatusListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onDisconnected(wspScaleDevice));
        }
    }

    /**
     * 连接失败
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onConnectFail(WspScaleDevice wspScaleDevice) {
        // Failures are dropped, not queued, when no status listener is set at the time they
        // arrive.
        WspScaleStatusListener listener = wspScaleStatusListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onConnectFail(wspScaleDevice));
        }
    }

    /**
     * 设备可交互状态
     *
     * @param taskResponseCode 任务状态码
     * @param wspScaleDevice   目标设备
     */
    @Override
    public void onDeviceAllowInteract(TaskResponseCode taskResponseCode, WspScaleDevice wspScaleDevice) {
        // taskResponseCode is not null-checked and is passed on exactly as received.
        WspScaleStatusListener listener = wspScaleStatusListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onDeviceAllowInteract(taskResponseCode, wspScaleDevice));
        }
    }

    /**
     * 接收到实时数据
     *
     * @param wspScaleData 数据
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onGetRealTimeData(WspScaleData wspScaleData, WspScaleDevice wspScaleDevice) {
        // Data relays also require the data object to be non-null; otherwise the reading is
        // dropped.
        WspScaleDataListener listener = wspScaleDataListener;
        if (null != listener && null != wspScaleData && null != wspScaleDevice) {
            mHandler.post(() -> listener.onGetRealTimeData(wspScaleData, wspScaleDevice));
        }
    }

    /**
     * 接收到测量脂肪数据
     *
     * @param wspScaleData 数据
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onGetMeasuringFatData(WspScaleData wspScaleData, WspScaleDevice wspScaleDevice) {
        // Same gate as onGetRealTimeData: listener, data and device must all be non-null.
        WspScaleDataListener listener = wspScaleDataListener;
        if (null != listener && null != wspScaleData && null != wspScaleDevice) {
            mHandler.post(() -> listener.onGetMeasuringFatData(wspScaleData, wspScaleDevice));
        }
    }

    /**
     * 接收到测量心率数据
     *
     * @param wspScaleData 数据
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onGetMeasuringHeartData(WspScaleData wspScaleData, WspScaleDevice wspScaleDevice) {
        // Heart readings use the same three-way null gate before being posted.
        WspScaleDataListener listener = wspScaleDataListener;
        if (null != listener && null != wspScaleData && null != wspScaleDevice) {
            mHandler.post(() -> listener.onGetMeasuringHeartData(wspScaleData, wspScaleDevice));
        }
    }

    /**
     * 接收到测量完成数据
     *
     * @param wspScaleData 数据
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onGetMeasureEndData(WspScaleData wspScaleData, WspScaleDevice wspScaleDevice) {
        // The final reading is posted only when listener, data and device are all present.
        WspScaleDataListener listener = wspScaleDataListener;
        if (null != listener && null != wspScaleData && null != wspScaleDevice) {
            mHandler.post(() -> listener.onGetMeasureEndData(wspScaleData, wspScaleDevice));
        }
    }

    /**
     * 接收到存储数据列表
     *
     * @param wspScaleData 存储数据列表
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onGetStorageData(List<WspScaleData> wspScaleData, WspScaleDevice wspScaleDevice) {
        // Besides null checks, an empty stored-data list is not forwarded, so the listener only
        // sees lists with at least one entry.
        WspScaleDataListener listener = wspScaleDataListener;
        if (null != listener && null != wspScaleData && !wspScaleData.isEmpty() && null != wspScaleDevice) {
            mHandler.post(() -> listener.onGetStorageData(wspScaleData, wspScaleDevice));
        }
    }

    /**
     * 正在配网
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onStartPairNet(WspScaleDevice wspScaleDevice) {
        // Event relays follow the status pattern: copy the event listener, drop on null listener
        // or device, post to the main thread.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onStartPairNet(wspScaleDevice));
        }
    }

    /**
     * 配网成功
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onPairNetSuccess(WspScaleDevice wspScaleDevice) {
        // Forwarded only when an event listener and device are present.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onPairNetSuccess(wspScaleDevice));
        }
    }

    /**
     * 配网失败
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onPairNetFail(WspScaleDevice wspScaleDevice) {
        // Failure notices are dropped when no event listener is set.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onPairNetFail(wspScaleDevice));
        }
    }

    /**
     * 删除用户成功
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onDeleteUserSuccess(WspScaleDevice wspScaleDevice) {
        // Same gate as the other single-device event relays.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onDeleteUserSuccess(wspScaleDevice));
        }
    }

    /**
     * 删除用户失败
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onDeleteUserFail(WspScaleDevice wspScaleDevice) {
        // Same gate; nothing is retried if the listener is missing.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onDeleteUserFail(wspScaleDevice));
        }
    }

    /**
     * 注册成功
     *
     * @param wspScaleDevice 目标设备
     * @param wspScaleUser 注册用户信息
     */
    @Override
    public void onRegisterUserSuccess(WspScaleDevice wspScaleDevice, WspScaleUser wspScaleUser) {
        // User results also require the user object; a null user drops the event even if the
        // device is present.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice && null != wspScaleUser) {
            mHandler.post(() -> listener.onRegisterUserSuccess(wspScaleDevice, wspScaleUser));
        }
    }

    /**
     * 注册失败
     *
     * @param wspScaleDevice 目标设备
     * @param wspScaleUser 注册用户信息
     */
    @Override
    public void onRegisterUserFail(WspScaleDevice wspScaleDevice, WspScaleUser wspScaleUser) {
        // Same three-way gate as onRegisterUserSuccess.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice && null != wspScaleUser) {
            mHandler.post(() -> listener.onRegisterUserFail(wspScaleDevice, wspScaleUser));
        }
    }

    /**
     * 访客成功
     *
     * @param wspScaleDevice 目标设备
     * @param wspScaleUser 访客用户信息
     */
    @Override
    public void onVisitUserSuccess(WspScaleDevice wspScaleDevice, WspScaleUser wspScaleUser) {
        // Visit results are gated on listener, device and user like the register results.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice && null != wspScaleUser) {
            mHandler.post(() -> listener.onVisitUserSuccess(wspScaleDevice, wspScaleUser));
        }
    }

    /**
     * 访客失败
     *
     * @param wspScaleDevice 目标设备
     * @param wspScaleUser 访客用户信息
     */
    @Override
    public void onVisitUserFail(WspScaleDevice wspScaleDevice, WspScaleUser wspScaleUser) {
        // Dropped if any of listener, device or user is null.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice && null != wspScaleUser) {
            mHandler.post(() -> listener.onVisitUserFail(wspScaleDevice, wspScaleUser));
        }
    }

    /**
     * 体重有效
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void identifyWeightSuccess(WspScaleDevice wspScaleDevice) {
        // Only the device is checked; the event carries no other data.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.identifyWeightSuccess(wspScaleDevice));
        }
    }

    /**
     * 体重无效
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void identifyWeightFail(WspScaleDevice wspScaleDevice) {
        // Same single-device gate as identifyWeightSuccess.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.identifyWeightFail(wspScaleDevice));
        }
    }

    /**
     * 覆盖八电极数据成功
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void overwriteEightResistanceSuccess(WspScaleDevice wspScaleDevice) {
        // Forwarded only with a set event listener and a non-null device.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.overwriteEightResistanceSuccess(wspScaleDevice));
        }
    }

    /**
     * 覆盖八电极数据失败
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void overwriteEightResistanceFail(WspScaleDevice wspScaleDevice) {
        // Same gate as the success case.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.overwriteEightResistanceFail(wspScaleDevice));
        }
    }

    /**
     * 设置称体组件称单位结果
     *
     * @param taskResponseCode 状态
     * @param wspScaleDevice   目标设备
     */
    @Override
    public void onSetUnitResult(TaskResponseCode taskResponseCode, WspScaleDevice wspScaleDevice) {
        // The response code is not null-checked here and reaches the listener as received.
        WspScaleEventListener listener = wspScaleEventListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onSetUnitResult(taskResponseCode, wspScaleDevice));
        }
    }

    /**
     * ble ota 开始升级回调
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onBleOtaStart(WspScaleDevice wspScaleDevice) {
        // OTA relays copy the OTA listener field and post to the main thread in the same way as
        // the other groups.
        WspScaleBleOtaListener listener = wspScaleBleOtaListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onBleOtaStart(wspScaleDevice));
        }
    }

    /**
     * ble ota 升级失败回调
     *
     * @param code             错误码
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onBleOtaFail(TaskResponseCode code, WspScaleDevice wspScaleDevice) {
        // Unlike onDeviceAllowInteract and onSetUnitResult, a null code drops this event.
        WspScaleBleOtaListener listener = wspScaleBleOtaListener;
        if (null != listener && null != wspScaleDevice && null != code) {
            mHandler.post(() -> listener.onBleOtaFail(code, wspScaleDevice));
        }
    }

    /**
     * ble ota 升级进度回调
     *
     * @param progress       升级进度
     * @param wspScaleDevice   目标设备
     */
    @Override
    public void onBleOtaProgress(int progress, WspScaleDevice wspScaleDevice) {
        // progress is passed through unchecked; no range is enforced here.
        WspScaleBleOtaListener listener = wspScaleBleOtaListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onBleOtaProgress(progress, wspScaleDevice));
        }
    }

    /**
     * ble ota 升级完成回调
     *
     * @param wspScaleDevice 目标设备
     */
    @Override
    public void onBleOtaFinish(WspScaleDevice wspScaleDevice) {
        // Same listener and device gate as onBleOtaStart.
        WspScaleBleOtaListener listener = wspScaleBleOtaListener;
        if (null != listener && null != wspScaleDevice) {
            mHandler.post(() -> listener.onBleOtaFinish(wspScaleDevice));
        }
    }
}
