// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.opera;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.blecenter.abstraction.FlowControl;
import com.dravanex.blecenter.abstraction.ProfileListener;
import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.model.CharacteristicBean;
import com.dravanex.blecenter.utils.CharacteristicUtils;
import com.dravanex.blecenter.utils.QNLogger;

import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

/**
 * One connected device: its GATT link, the characteristics its profile mapped under keys, and a
 * queue that runs one task at a time in the order added. Every GATT callback goes to the
 * profile's listener; the running task hears the ones it waits for. The next task is always
 * started from the main looper, so a task added from inside a callback waits its turn.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public abstract class BleProfileExecutor {
    protected final Context mContext;
    protected final BaseDevice mTargetBaseDevice;
    protected final Map<String, CharacteristicBean> mCharacteristicBeanMap = new ConcurrentHashMap<>();
    protected FlowControl<?, ?, ?> mFlowController;
    protected ProfileListener mProfileListener;
    public volatile boolean isConnected;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Queue<SingleTask> mTaskQueue = new ConcurrentLinkedQueue<>();
    private SingleTask mCurrentTask;
    private BluetoothGatt mGatt;
    private boolean mEnded;

    protected BleProfileExecutor(Context context, BaseDevice device) {
        mContext = context;
        mTargetBaseDevice = device;
        initFlowController();
        initProfileListener();
    }

    public abstract String getModuleTag();

    protected abstract void initFlowController();

    protected abstract void initProfileListener();

    protected abstract void removeSelfFromManager();

    public void connect() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothDevice device = manager.getAdapter().getRemoteDevice(mTargetBaseDevice.getMac());
        mGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Ends the link even when the stack reports nothing back.
     */
    public void disconnect() {
        if (null != mGatt) {
            mGatt.disconnect();
        }
        onLinkEnded();
    }

    public synchronized void addTask(SingleTask task) {
        mTaskQueue.offer(task);
        mHandler.post(this::runNext);
    }

    public CharacteristicBean getCharacteristicBeanByKey(String key) {
        return mCharacteristicBeanMap.get(key);
    }

    public boolean writeCharacteristic(String key, byte[] data) {
        BluetoothGattCharacteristic characteristic = characteristicOf(key);
        return started("write " + key, null != characteristic && null != mGatt
                && characteristic.setValue(data) && mGatt.writeCharacteristic(characteristic));
    }

    public boolean readCharacteristic(String key) {
        BluetoothGattCharacteristic characteristic = characteristicOf(key);
        return started("read " + key, null != characteristic && null != mGatt
                && mGatt.readCharacteristic(characteristic));
    }

    /**
     * Writes the 0x2902 descriptor with the indication value where the key's mode has INDICATION,
     * else with the notification value.
     */
    public boolean enableCharacteristic(String key) {
        CharacteristicBean bean = mCharacteristicBeanMap.get(key);
        BluetoothGattCharacteristic characteristic = null == bean ? null : bean.getBgc();
        BluetoothGattDescriptor descriptor = null == characteristic ? null
                : characteristic.getDescriptor(CharacteristicUtils.CLIENT_CHARACTERISTIC_CONFIG);
        byte[] value = null != bean && bean.hasMode(CharacteristicBean.Mode.INDICATION)
                ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        return started("enable " + key, null != descriptor && null != mGatt
                && mGatt.setCharacteristicNotification(characteristic, true)
                && descriptor.setValue(value) && mGatt.writeDescriptor(descriptor));
    }

    public boolean requestMtu(int mtu) {
        return null != mGatt && mGatt.requestMtu(mtu);
    }

    /**
     * A frame from the device that may answer the running task.
     */
    public void onResponseHead(byte[] value, UUID uuid) {
        onTaskEvent(task -> task.onResponseHead(this, value, uuid));
    }

    private BluetoothGattCharacteristic characteristicOf(String key) {
        CharacteristicBean bean = mCharacteristicBeanMap.get(key);
        return null == bean ? null : bean.getBgc();
    }

    /**
     * A task whose GATT call could not start is dropped, with the rest of its queue entry.
     */
    private synchronized boolean started(String what, boolean started) {
        if (!started) {
            QNLogger.logE(getModuleTag(), what + " could not start; task dropped");
            mCurrentTask = null;
            mHandler.post(this::runNext);
        }
        return started;
    }

    private synchronized void runNext() {
        if (mEnded || null != mCurrentTask) {
            return;
        }
        SingleTask task = mTaskQueue.poll();
        if (null != task) {
            mCurrentTask = task;
            task.start(code -> {
                synchronized (this) {
                    if (mCurrentTask == task) {
                        mCurrentTask = null;
                        mHandler.post(this::runNext);
                    }
                }
            });
        }
    }

    private synchronized void onTaskEvent(Consumer<SingleTask> event) {
        if (null != mCurrentTask) {
            event.accept(mCurrentTask);
        }
    }

    private void onLinkEnded() {
        synchronized (this) {
            if (mEnded) {
                return;
            }
            mEnded = true;
            mTaskQueue.clear();
            mCurrentTask = null;
        }
        if (isConnected) {
            mProfileListener.onDisconnected(mTargetBaseDevice);
        } else {
            mProfileListener.onConnectFail(mTargetBaseDevice);
        }
        isConnected = false;
        if (null != mFlowController) {
            mFlowController.release();
        }
        if (null != mGatt) {
            mGatt.close();
        }
        removeSelfFromManager();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mGatt = gatt;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                isConnected = true;
                mProfileListener.onConnected(gatt, mTargetBaseDevice);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onLinkEnded();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mProfileListener.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mProfileListener.onCharacteristicRead(gatt, characteristic, status);
            onTaskEvent(SingleTask::onCharacteristicRead);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mProfileListener.onCharacteristicWrite(gatt, characteristic, status);
            onTaskEvent(SingleTask::onCharacteristicWrite);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mProfileListener.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mProfileListener.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mProfileListener.onDescriptorWrite(gatt, descriptor, status);
            onTaskEvent(SingleTask::onDescriptorWrite);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            mProfileListener.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            mProfileListener.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            mProfileListener.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt gatt) {
            mProfileListener.onServiceChanged(gatt);
        }
    };
}
