/*
 * Base flow controller for the WSP scale. The constructor fills the inherited context, executor,
 * decoder and device fields, and subclasses supply the setting, Wi-Fi, measure, Qardio, bow and
 * OTA control interfaces. Before a write is queued, the helper asks CharacteristicUtils.hasEnabled
 * about the characteristic under the given key. If it is not enabled, the helper queues an enable
 * request and the write together as one composed task, so the enable step runs before the write.
 */
package com.dravanex.wspscale;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.dravanex.blecenter.abstraction.FlowControl;
import com.dravanex.blecenter.feature.ComposeTask;
import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.request.EnableRequest;
import com.dravanex.blecenter.feature.request.WriteRequest;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.utils.CharacteristicUtils;
import com.dravanex.wspscale.abstraction.flow.WspBowControl;
import com.dravanex.wspscale.abstraction.flow.WspMeasureControl;
import com.dravanex.wspscale.abstraction.flow.WspOtaControl;
import com.dravanex.wspscale.abstraction.flow.WspQardioControl;
import com.dravanex.wspscale.abstraction.flow.WspSettingControl;
import com.dravanex.wspscale.abstraction.flow.WspWifiControl;
import com.dravanex.wspscale.model.WspScaleDevice;
import com.dravanex.wspscale.model.WspScaleUser;

import java.util.ArrayList;
import java.util.List;

public abstract class WspFlowControl extends FlowControl<WspScaleProfileExecutorImpl, WspScaleDecoder, WspScaleDevice>
        implements
        WspSettingControl, WspWifiControl, WspMeasureControl, WspQardioControl, WspBowControl, WspOtaControl {
    /**
     * Cleared in release, so a controller does not keep the user after its flow ends.
     */
    protected WspScaleUser mUser;
    protected Operation mOperation;

    protected WspFlowControl(Context context, WspScaleProfileExecutorImpl profileExecutor, WspScaleDevice device) {
        mContext = context;
        mProfileExecutor = profileExecutor;
        // Each controller creates its own decoder instance rather than receiving one.
        mDecoder = new WspScaleDecoder();
        mDevice = device;
    }

    @Override
    public void release() {
        // The parent release runs first, and only then is the user reference dropped.
        super.release();
        mUser = null;
    }

    /**
     * Puts exactly one task on the executor: the bare write, or a ComposeTask holding the enable
     * request followed by the write.
     */
    protected void doEnableIfNeedBeforeWrite(String enableKey, WriteRequest writeRequest) {
        EnableRequest enableRequest = getEnableRequestIfNeed(enableKey);
        if (null != enableRequest) {
            List<SingleTask> tasks = new ArrayList<>();
            tasks.add(enableRequest);
            tasks.add(writeRequest);
            // List order matters here, because the enable request is added before the write
            // request.
            mProfileExecutor.addTask(new ComposeTask(tasks));
        } else {
            mProfileExecutor.addTask(writeRequest);
        }
    }

    protected EnableRequest getEnableRequestIfNeed(String enableKey) {
        // Calls getBgc directly on the looked-up bean, so a characteristic bean must exist for
        // this key.
        BluetoothGattCharacteristic characteristic = mProfileExecutor.getCharacteristicBeanByKey(enableKey).getBgc();
        if (!CharacteristicUtils.hasEnabled(characteristic)) {
            return EnableRequest.buildEnableRequest(enableKey, mProfileExecutor::enableCharacteristic);
        }
        // A null return tells the caller that no enable step is needed.
        return null;
    }

    protected void testMethod() {
    }
}
