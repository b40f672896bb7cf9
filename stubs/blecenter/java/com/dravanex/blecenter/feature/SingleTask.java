// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.feature;

import com.dravanex.blecenter.opera.BleProfileExecutor;

import java.util.UUID;
import java.util.function.Consumer;

/**
 * One entry of an executor's queue. It starts its GATT call, listens to the events the executor
 * hands it while it runs, and ends with acceptResponse.
 */
public abstract class SingleTask {
    private Consumer<TaskResponseCode> onDone;

    /**
     * Runs the task; onDone hears its result once.
     */
    public void start(Consumer<TaskResponseCode> onDone) {
        this.onDone = onDone;
        execute();
    }

    protected abstract void execute();

    /**
     * Ends the task with its result. Only the first call counts.
     */
    public void acceptResponse(TaskResponseCode code) {
        Consumer<TaskResponseCode> done = onDone;
        onDone = null;
        if (null != done) {
            done.accept(code);
        }
    }

    /**
     * GATT events while the task runs; each task waits for the ones it needs and ignores the rest.
     */
    public void onCharacteristicWrite() {
    }

    public void onDescriptorWrite() {
    }

    public void onCharacteristicRead() {
    }

    public void onResponseHead(BleProfileExecutor executor, byte[] value, UUID uuid) {
    }
}
