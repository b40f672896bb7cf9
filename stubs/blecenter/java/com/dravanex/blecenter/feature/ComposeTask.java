// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.feature;

import android.os.Handler;
import android.os.Looper;

import com.dravanex.blecenter.opera.BleProfileExecutor;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Tasks run in order as one queue entry. The first that ends with a failure ends the whole
 * entry and the rest are dropped; the callback hears SUCCESS or that failure. The next task starts
 * from the main looper, after the callback that completed the one before has returned.
 */
public class ComposeTask extends SingleTask {
    private final List<SingleTask> tasks;
    private final Consumer<TaskResponseCode> callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index;

    public ComposeTask(List<SingleTask> tasks) {
        this(tasks, null);
    }

    public ComposeTask(List<SingleTask> tasks, Consumer<TaskResponseCode> callback) {
        this.tasks = tasks;
        this.callback = callback;
    }

    @Override
    protected void execute() {
        index = 0;
        startCurrent();
    }

    private void startCurrent() {
        if (index >= tasks.size()) {
            finish(TaskResponseCode.SUCCESS);
            return;
        }
        tasks.get(index).start(code -> {
            if (code.isSuccess()) {
                index++;
                handler.post(this::startCurrent);
            } else {
                finish(code);
            }
        });
    }

    private void finish(TaskResponseCode code) {
        acceptResponse(code);
        if (null != callback) {
            callback.accept(code);
        }
    }

    private SingleTask current() {
        return tasks.get(Math.min(index, tasks.size() - 1));
    }

    @Override
    public void onCharacteristicWrite() {
        current().onCharacteristicWrite();
    }

    @Override
    public void onDescriptorWrite() {
        current().onDescriptorWrite();
    }

    @Override
    public void onCharacteristicRead() {
        current().onCharacteristicRead();
    }

    @Override
    public void onResponseHead(BleProfileExecutor executor, byte[] value, UUID uuid) {
        current().onResponseHead(executor, value, uuid);
    }
}
