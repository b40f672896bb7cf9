// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.utils;

import android.util.Log;

/**
 * The library's log, written to android.util.Log.
 */
public final class QNLogger {

    private QNLogger() {
    }

    /**
     * The library runs inside an app as an SDK, so its texts are the SDK's English ones.
     */
    public static boolean isSdkMode() {
        return true;
    }

    public static void logD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Steps inside a flow, logged at debug level.
     */
    public static void logInteriorD(String tag, String message) {
        Log.d(tag, message);
    }
}
