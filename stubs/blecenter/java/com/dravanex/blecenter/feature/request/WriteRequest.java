// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.feature.request;

import android.util.Pair;

import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.model.CharacteristicBean;
import com.dravanex.blecenter.opera.BleProfileExecutor;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

/**
 * Writes bytes to the characteristic under a key. A plain write is done when the write is
 * acknowledged. A response write is done when a frame arrives on the read key's characteristic
 * whose bytes match every (index, byte) pair: its callback then decides the result, and without a
 * callback a match is SUCCESS.
 */
public class WriteRequest extends SingleTask {
    private final byte[] data;
    private final String writeKey;
    private final String readKey;
    private final List<Pair<Integer, Byte>> matchList;
    private final BiPredicate<String, byte[]> writer;
    private final BiConsumer<byte[], SingleTask> callback;

    private WriteRequest(byte[] data, String writeKey, String readKey, List<Pair<Integer, Byte>> matchList,
                         BiPredicate<String, byte[]> writer, BiConsumer<byte[], SingleTask> callback) {
        this.data = data;
        this.writeKey = writeKey;
        this.readKey = readKey;
        this.matchList = matchList;
        this.writer = writer;
        this.callback = callback;
    }

    public static WriteRequest buildWriteRequest(byte[] data, String key, BiPredicate<String, byte[]> writer) {
        return buildWriteRequest(data, key, writer, null);
    }

    /**
     * The callback runs after the write is acknowledged and gets the bytes written.
     */
    public static WriteRequest buildWriteRequest(byte[] data, String key, BiPredicate<String, byte[]> writer,
                                                 BiConsumer<byte[], SingleTask> callback) {
        return new WriteRequest(data, key, null, null, writer, callback);
    }

    public static WriteRequest buildResponseWriteRequest(byte[] data, String writeKey, String readKey,
                                                         List<Pair<Integer, Byte>> matchList,
                                                         BiPredicate<String, byte[]> writer) {
        return buildResponseWriteRequest(data, writeKey, readKey, matchList, writer, null);
    }

    public static WriteRequest buildResponseWriteRequest(byte[] data, String writeKey, String readKey,
                                                         List<Pair<Integer, Byte>> matchList,
                                                         BiPredicate<String, byte[]> writer,
                                                         BiConsumer<byte[], SingleTask> callback) {
        return new WriteRequest(data, writeKey, readKey, matchList, writer, callback);
    }

    /**
     * timeoutMillis 0 waits for the reply without a limit, the only wait this replacement keeps.
     */
    public static WriteRequest buildResponseWriteRequest(byte[] data, long timeoutMillis, String writeKey,
                                                         String readKey, List<Pair<Integer, Byte>> matchList,
                                                         BiPredicate<String, byte[]> writer,
                                                         BiConsumer<byte[], SingleTask> callback) {
        return buildResponseWriteRequest(data, writeKey, readKey, matchList, writer, callback);
    }

    @Override
    protected void execute() {
        writer.test(writeKey, data);
    }

    @Override
    public void onCharacteristicWrite() {
        if (null == readKey) {
            acceptResponse(TaskResponseCode.SUCCESS);
            if (null != callback) {
                callback.accept(data, this);
            }
        }
    }

    @Override
    public void onResponseHead(BleProfileExecutor executor, byte[] value, UUID uuid) {
        if (null == readKey) {
            return;
        }
        CharacteristicBean bean = executor.getCharacteristicBeanByKey(readKey);
        if (null == bean || null == bean.getBgc() || !bean.getBgc().getUuid().equals(uuid)) {
            return;
        }
        for (Pair<Integer, Byte> match : matchList) {
            if (value.length <= match.first || value[match.first] != match.second) {
                return;
            }
        }
        if (null != callback) {
            callback.accept(value, this);
        } else {
            acceptResponse(TaskResponseCode.SUCCESS);
        }
    }
}
