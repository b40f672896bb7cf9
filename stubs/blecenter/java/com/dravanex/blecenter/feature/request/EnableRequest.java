// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.feature.request;

import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.TaskResponseCode;

import java.util.function.Predicate;

/**
 * Turns on notifications or indications of the characteristic under a key; done when its 0x2902
 * descriptor write is acknowledged.
 */
public class EnableRequest extends SingleTask {
    private final String key;
    private final Predicate<String> enabler;

    private EnableRequest(String key, Predicate<String> enabler) {
        this.key = key;
        this.enabler = enabler;
    }

    public static EnableRequest buildEnableRequest(String key, Predicate<String> enabler) {
        return new EnableRequest(key, enabler);
    }

    @Override
    protected void execute() {
        enabler.test(key);
    }

    @Override
    public void onDescriptorWrite() {
        acceptResponse(TaskResponseCode.SUCCESS);
    }
}
