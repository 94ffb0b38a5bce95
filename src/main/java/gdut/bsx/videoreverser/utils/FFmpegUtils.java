/*
 * Wraps one shared FFmpeg instance so commands can run and report to a caller's FFmpegCallback.
 * loadBinary must be called first: it creates the instance once and then triggers loading. execute
 * passes a command array with a new listener each time. That listener forwards outcomes to the
 * callback, throttles progress messages, and turns their time= stamps into milliseconds. isRunning
 * queries the same instance.
 */
package gdut.bsx.videoreverser.utils;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.d;
import com.github.hiteshsondhi88.libffmpeg.e;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.f;
import com.github.hiteshsondhi88.libffmpeg.l;

import gdut.bsx.videoreverser.CoreApp;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @名称： FFmpegUtils.java
 */
public class FFmpegUtils {
    /**
     * Null until loadBinary runs. execute dereferences it without a check, so calling execute
     * first throws NullPointerException.
     */
    private static e ffmpeg;
    /**
     * Captures hours, minutes, seconds and the digits after the separator from a progress line
     * such as time=00:01:02.50.
     */
    static Pattern timePattern = Pattern.compile("time=(\\d{2}):(\\d{2}):(\\d{2}).(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * @param
     * @return
     * @name loadBinary
     * @description 加载FFMpeg
     */
    public static void loadBinary() {
        // Locking on the class lets concurrent first calls create only one instance.
        synchronized (FFmpegUtils.class) {
            if (ffmpeg == null) {
                ffmpeg = e.a(new f() {
                    @Override
                    public Context a() {
                        return CoreApp.getContext();
                    }
                });
            }
        }
        // Runs outside the lock on every call, not only the first. FFmpegNotSupportedException is
        // caught and logged, so callers never see it.
        try {
            ffmpeg.a(new l() {
                @Override
                public void c() {
                    LogUtils.logError("loadFFMpegBinary onFailure");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
            e.printStackTrace();
            LogUtils.logError("loadFFMpegBinary FFmpegNotSupportedException");
        }
    }

    /**
     * @param cmd
     * @param callback
     * @return
     * @name execute
     * @description 使用FFMpeg
     */
    public static void execute(final String[] cmd, final FFmpegCallback callback) {
        try {
            ffmpeg.a(cmd, new d() {

                // Both fields belong to this per-call listener, so timing and throttling are per
                // command. lastProgressTime starts at 0, so the first progress message is always
                // examined.
                long startTime;
                long lastProgressTime;

                @Override
                public void c(String message) {
                    callback.onFailure(message);
                }

                @Override
                public void a(String message) {
                    callback.onSuccess();
                }

                @Override
                public void b(String message) {
                    LogUtils.logDebug("ffmpeg onProgress " + message);
                    // 限制进度刷新频度
                    if ((System.currentTimeMillis() - lastProgressTime) >= 1500) {
                        Matcher matcher = timePattern.matcher(message);
                        if (matcher.find()) {
                            LogUtils.logDebug("正则匹配: " + matcher.group());
                            // Even 99 hours gives 356400000 ms, well within int range.
                            int milliseconds = Integer.parseInt(matcher.group(1)) * 60 * 60 * 1000;// 时
                            milliseconds += Integer.parseInt(matcher.group(2)) * 60 * 1000;// 分
                            milliseconds += Integer.parseInt(matcher.group(3)) * 1000;// 秒
                            // The two digits after the dot are hundredths. For time=00:01:02.50 the
                            // sum is 60000 + 2000 + 500 = 62500.
                            milliseconds += Integer.parseInt(matcher.group(4)) * 10;// 毫秒
                            LogUtils.logDebug("time= " + milliseconds);
                            callback.onProgress(String.valueOf(milliseconds));
                        }
                        // Updated whether or not the pattern matched, so a message without time=
                        // still starts a new 1500 ms window.
                        lastProgressTime = System.currentTimeMillis();
                    }
                }

                @Override
                public void a() {
                    startTime = System.currentTimeMillis();
                    callback.onStart();
                }

                @Override
                public void b() {
                    long costTime = System.currentTimeMillis() - startTime;
                    LogUtils.logDebug("Finished command : ffmpeg " + Arrays.asList(cmd).toString());
                    LogUtils.logDebug("execute耗时: " + costTime);
                    callback.onFinish();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            callback.onFailure("FFmpeg command already running.");
        }
    }

    /**
     * Progress arrives as a decimal string of milliseconds. When a command is already running,
     * only onFailure is called, with a fixed text.
     */
    public interface FFmpegCallback {

        void onStart();

        /**
         * 进度更新，毫秒为单位
         *
         * @param time
         */
        void onProgress(String time);

        void onSuccess();

        void onFailure(String outputMessage);

        void onFinish();
    }

    /**
     * False until loadBinary has created the instance. After that it returns the instance's a()
     * result.
     */
    public static boolean isRunning() {
        return ffmpeg != null && ffmpeg.a();
    }

}
