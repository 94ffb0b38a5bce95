/*
 * Small helpers: a 100 MB threshold for large videos, the system's low-RAM flag, and millisecond
 * durations formatted as clock text.
 */
package gdut.bsx.videoreverser.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * @名称： SystemUtils.java
 * @描述： 文件大小、内存和时长相关的工具类
 */
public class SystemUtils {
    /**
     * 超过 100MB 的视频视为大文件
     */
    private static final long LARGE_VIDEO_FILE_SIZE = 100L * 1024 * 1024;

    public static boolean isLargeVideoFile(File file) {
        // The test is strictly greater, so a file of exactly 100 MB is not large; a missing file
        // has length 0.
        return file.length() > LARGE_VIDEO_FILE_SIZE;
    }

    public static boolean isLowMemoryDevice(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager != null && activityManager.isLowRamDevice();
    }

    /**
     * 毫秒转为 mm:ss, 超过一小时为 H:mm:ss
     */
    public static String formatDuration(long milliseconds) {
        // Truncates to whole seconds: 3725000 ms is 3725 s and gives 1:02:05, while 65999 ms gives
        // 01:05.
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
