/*
 * Thin wrappers over android.util.Log that put every message under the single tag VEditor, at
 * debug, info or error level.
 */
package gdut.bsx.videoreverser.utils;

import android.util.Log;

/**
 * @名称： LogUtils.java
 * @描述： 日志工具类
 */
public class LogUtils {
    private static final String TAG = "VEditor";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
