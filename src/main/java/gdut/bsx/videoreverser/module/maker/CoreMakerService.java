/*
 * Bound service that runs a list of FFmpeg command strings one after another while showing
 * progress in a notification and posting sticky ExportEvent objects on EventBus. A client binds,
 * gets the instance from LocalBinder and calls processCommands. Each command starts only after the
 * previous one succeeds; when the queue runs out the output is media-scanned, a completion
 * notification opens the share screen, a final event carries the path and type, and the service
 * stops itself. A failure removes the notification, posts a final event without a path and stops
 * the service. onDestroy clears running, so later progress and success callbacks are ignored.
 */
package gdut.bsx.videoreverser.module.maker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import gdut.bsx.videoreverser.CoreApp;
import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.bean.ExportEvent;
import gdut.bsx.videoreverser.bean.OutputFileInfo;
import gdut.bsx.videoreverser.module.share.ShareAchievementActivity;
import gdut.bsx.videoreverser.utils.FFmpegUtils;
import gdut.bsx.videoreverser.utils.FileUtils;
import gdut.bsx.videoreverser.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CoreMakerService extends Service {
    /**
     * Set to false in onDestroy so callbacks arriving after destruction neither update progress
     * nor start the next command.
     */
    private boolean running = true;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    /**
     * Replaced in initNotification with a time-based id; 110 stays only if no run has started.
     */
    private int notifyId = 110;
    /**
     * Holds the commands not yet started; taskCount minus its size gives the 1-based number of the
     * running command.
     */
    private LinkedList<String> commandQueue;
    private LocalBinder binder = new LocalBinder();
    int taskCount = 1;

    // 创建一个Binder子类
    public class LocalBinder extends Binder {
        public CoreMakerService getService() {
            // Return this instance so clients can call public methods
            return CoreMakerService.this;
        }
    }

    @Override
    public void onCreate() {
        LogUtils.logDebug("CoreMakerService onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logDebug("CoreMakerService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logDebug("CoreMakerService onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.logDebug("CoreMakerService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        LogUtils.logDebug("CoreMakerService onDestroy");
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtils.logDebug("CoreMakerService onRebind");
        super.onRebind(intent);
    }

    /**
     * An empty array still shows a notification, then finishes with an unknown result so listeners
     * get their final event.
     */
    public void processCommands(@NonNull final String[] commands, @NonNull final OutputFileInfo info) {

        if (commands.length == 0) {
            LogUtils.logError("handleActionProcess Command empty.");
            initNotification();
            finishUnknown();
            return;
        }

        taskCount = commands.length;
        initNotification();
        commandQueue = new LinkedList<>(Arrays.asList(commands));
        // Polling before executeCommand makes the first task number 1: with 3 commands the size is
        // 2 after this poll, giving 3 - 2 = 1.
        String first = commandQueue.poll();
        // An empty first command ends the run without trying the remaining ones.
        if (!TextUtils.isEmpty(first)) {
            executeCommand(first, info);
        } else {
            LogUtils.logError("handleActionProcess firstCommand empty.");
            finishUnknown();
        }
    }

    private void executeCommand(@NonNull final String command, @NonNull final OutputFileInfo info) {
        // Computed after the poll, so with 3 commands the tasks are numbered 1, 2 and 3 as the
        // queue size drops from 2 to 0.
        final int taskId = taskCount - commandQueue.size();
        LogUtils.logDebug("makeAV execute taskId " + taskId + " in " + taskCount + " \nCommand:" + command);
        // Arguments are split on single whitespace characters, so no single argument can contain a
        // space.
        FFmpegUtils.execute(command.split("\\s"), new FFmpegUtils.FFmpegCallback() {

            @Override
            public void onStart() {
                // Posts 0, which updateNotification shows on the bar and in the event as 1.
                updateNotification(0);
            }

            @Override
            public void onProgress(String progress) {
                LogUtils.logDebug("makeAV " + taskId + " onProgress");
                if (running) {
                    // progress must parse as an integer in the same unit as getDuration; 5000 of
                    // 20000 gives 25. It stays below 100, which marks the end of the run.
                    double p = 1.0 * Integer.parseInt(progress) / info.getDuration() * 100.0;
                    updateNotification((int) Math.min(p, 99));
                }
            }

            @Override
            public void onFailure(String message) {
                LogUtils.logDebug("makeAV " + taskId + " onFailure");
                // A failure ends the run: the notification is removed, no later command starts, and
                // the end is posted with no path.
                cancelNotification();
                EventBus.getDefault().postSticky(new ExportEvent(100));
                stopSelf();
            }

            @Override
            public void onSuccess() {
                LogUtils.logDebug("makeAV " + taskId + " onSuccess");
                if (running) {
                    // An empty string anywhere in the list is treated as the end, finishing the
                    // run with the commands after it left unrun.
                    String nextCommand = commandQueue.poll();
                    if (!TextUtils.isEmpty(nextCommand)) {
                        executeCommand(nextCommand, info);
                    } else {
                        LogUtils.logError("makeAV nextCommand empty, makeAV complete.");
                        //同步当前媒体内容到相册
                        FileUtils.notifyMediaScan(CoreApp.getContext(), info.getPath());
                        finishWithResult(info.getPath(), info.getType());
                    }
                }
            }

            @Override
            public void onFinish() {
                LogUtils.logDebug("handleMakerProcess onEnd");
            }
        });
    }

    private void initNotification() {
        // ddHHmmss gives at most 31235959, which fits an int, and each run started in a different
        // second gets its own id; the 5th at 14:03:09 gives 05140309, parsed as 5140309.
        notifyId = Integer.valueOf(new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date()));
        LogUtils.logDebug("initNotification mNotifyId=" + notifyId);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "VideoMaker";
        // Android 8.0 and later require a channel before a notification can be posted; older
        // versions use the builder without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setShowBadge(true);
            notificationChannel.setDescription("VEditor Making");
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new Notification.Builder(CoreApp.getContext(), channelId);
        } else {
            notificationBuilder = new Notification.Builder(CoreApp.getContext());
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setContentText("0%")
                .setOnlyAlertOnce(true)
                .setContentTitle("正在处理中").setNumber(3).setProgress(100, 0, false);
        // Shows the initial 0% bar before any command starts.
        notificationManager.notify(notifyId, notificationBuilder.build());
    }

    private void finishWithResult(String path, String type) {
        showCompleteNotification(path, type);
        ExportEvent event = new ExportEvent(100);
        event.setPath(path);
        event.setType(type);
        EventBus.getDefault()
                .postSticky(event);
        stopSelf();//任务完成销毁自己
    }

    private void finishUnknown() {
        // Shows an empty path and the type Unknown, and the event carries no path.
        showCompleteNotification("", "Unknown");
        EventBus.getDefault().postSticky(new ExportEvent(100));
        stopSelf();//任务完成销毁自己
    }

    private void updateNotification(int progress) {
        LogUtils.logDebug("updateNotification " + progress);
        StringBuilder sb = new StringBuilder();
        // The task label is captured before the percentage is appended, so the event gets only the
        // "Task: n/m" part.
        sb.append("Task: ").append(taskCount - commandQueue.size()).append("/").append(taskCount);
        String task = sb.toString();
        sb.append(" Complete: ").append(progress).append("%");
        // Below 80 the bar and the event show one more than the text, so 0 appears as 1 and 79 as
        // 80, while 80 and above are unchanged.
        progress = progress < 80 ? progress + 1 : progress;
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText(sb.toString());
        notificationManager.notify(notifyId, notificationBuilder.build());
        ExportEvent event = new ExportEvent(progress);
        event.setTaskInfo(task);
        EventBus.getDefault()
                .postSticky(event);

    }

    private void showCompleteNotification(String path, String type) {
        notificationBuilder.setContentText("100%");
        // A max of 0 removes the progress bar from the notification.
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentTitle("处理完成 " + path);
        Intent shareIntent = new Intent(this, ShareAchievementActivity.class);
        shareIntent.putExtra("filePath", path);
        shareIntent.putExtra("type", type);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(ShareAchievementActivity.class);
        taskStackBuilder.addNextIntent(shareIntent);
        // FLAG_ONE_SHOT lets the intent be used only once; each notification has its own request code,
        // and FLAG_UPDATE_CURRENT gives a replaced one this run's extras.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(notifyId, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);
        notificationManager.notify(notifyId, notificationBuilder.build());

    }


    /**
     * Uses the id of the current run, so it removes only the latest notification.
     */
    public void cancelNotification() {
        notificationManager.cancel(notifyId);
    }
}
