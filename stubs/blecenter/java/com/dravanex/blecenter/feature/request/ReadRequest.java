// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.feature.request;

import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.TaskResponseCode;

import java.util.function.Predicate;

/**
 * Reads the characteristic under a key; done when the value has arrived (and been decoded).
 */
public class ReadRequest extends SingleTask {
    private final String key;
    private final Predicate<String> reader;

    private ReadRequest(String key, Predicate<String> reader) {
        this.key = key;
        this.reader = reader;
    }

    public static ReadRequest buildReadRequest(String key, Predicate<String> reader) {
        return new ReadRequest(key, reader);
    }

    @Override
    protected void execute() {
        reader.test(key);
    }

    @Override
    public void onCharacteristicRead() {
        acceptResponse(TaskResponseCode.SUCCESS);
    }
}
