/*
 * Runs real ffmpeg commands through CoreMakerService under Robolectric and checks what comes out:
 * the sticky ExportEvent on the default EventBus, Home's progress panel, and the posted
 * notifications. Each test passes processCommands an array of commands plus an OutputFileInfo that
 * describes the expected result. It then idles the main looper through await until end() finds a
 * sticky event at the end mark. setUp loads the ffmpeg binary before any command is issued, and
 * tearDown clears sticky events because they outlive each test in the shared bus.
 */
package gdut.bsx.videoreverser.module.maker;

import static gdut.bsx.videoreverser.module.maker.ReverseVideoActivityTest.await;
import static gdut.bsx.videoreverser.module.maker.ReverseVideoActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.bean.ExportEvent;
import gdut.bsx.videoreverser.bean.OutputFileInfo;
import gdut.bsx.videoreverser.module.home.HomeActivity;
import gdut.bsx.videoreverser.module.share.ShareAchievementActivity;
import gdut.bsx.videoreverser.utils.FFmpegUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CoreMakerService's queue: the next command after a success, the end with result, notification and
 * Home's task panel, a failure ending the run, and progress below the end mark.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreMakerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = Environment.getExternalStorageDirectory();
    /**
     * Robolectric only takes the service through onCreate; the tests call processCommands directly
     * instead of sending start intents.
     */
    private final CoreMakerService service = Robolectric.buildService(CoreMakerService.class).create().get();

    /**
     * Collects every ExportEvent posted while it is registered, in posting order, because
     * getStickyEvent only keeps the latest one.
     */
    public static class Recorder {
        final List<ExportEvent> events = new ArrayList<>();

        @Subscribe
        public void on(ExportEvent event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        // The FFmpeg binary is loaded by the screens before they hand commands to the service.
        FFmpegUtils.loadBinary();
    }

    @After
    public void tearDown() {
        // Without this, a later test's end() could see the previous run's final event straight
        // away and stop waiting.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Returns the latest sticky event only when its progress is 100 or more, and null while the
     * run is going or before anything was posted, so await loops until the run finishes.
     */
    private static ExportEvent end() {
        ExportEvent event = EventBus.getDefault().getStickyEvent(ExportEvent.class);
        return event != null && event.getProgress() >= 100 ? event : null;
    }

    private OutputFileInfo info(File path, int duration) {
        OutputFileInfo info = new OutputFileInfo();
        info.setPath(path.getPath());
        info.setType("video");
        info.setDuration(duration);
        return info;
    }

    /**
     * Takes started intents off the queue until one targets the given class, dropping the others
     * on the way; it returns null when the queue runs out, so later calls never see the skipped
     * intents.
     */
    private static Intent nextStarted(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void commandsRunInTurnThenHomePanelAndNotificationOpenTheResult() throws Exception {
        // Home is set up before processCommands so the panel read below exists during the run.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        File first = new File(dir, "first.mp4"), second = new File(dir, "second.mp4");
        // The second command reads what the first wrote, so it only succeeds when run after it.
        service.processCommands(new String[]{"-v error -f lavfi -i color=s=32x32:d=0.5 -y " + first,
                "-v error -i " + first + " -y " + second}, info(second, 500));
        await(() -> end() != null);
        assertTrue(second.exists());
        // The end event carries the path from the OutputFileInfo, which here matches the last
        // command's output.
        assertEquals(second.getPath(), end().getPath());

        View panel = home.findViewById(R.id.ffmpegProgressView);
        // "Task: 2/2" shows the panel counted both commands of the run.
        assertEquals("Task: 2/2", ((TextView) panel.findViewById(R.id.tv_process_info)).getText().toString());
        TextView action = panel.findViewById(R.id.run_on_background);
        assertEquals("完成", action.getText().toString());
        // Cleared so nextStarted only sees what the click starts.
        shadowOf(app).clearNextStartedActivities();
        action.performClick();
        idle();
        assertEquals(second.getPath(), nextStarted(ShareAchievementActivity.class).getStringExtra("filePath"));

        // A second export before any notification is opened: each finished one opens its own file.
        File third = new File(dir, "third.mp4");
        service.processCommands(new String[]{"-v error -i " + second + " -y " + third}, info(third, 500));
        // The sticky end event from the first export already makes end() non-null, so the wait
        // also requires third's path.
        await(() -> end() != null && third.getPath().equals(end().getPath()));
        List<String> opened = new ArrayList<>();
        // Opens every posted notification in turn; each title must name the same file that its own
        // content intent opens.
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notification.contentIntent.send();
            idle();
            opened.add(nextStarted(ShareAchievementActivity.class).getStringExtra("filePath"));
            assertEquals("处理完成 " + opened.get(opened.size() - 1), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        assertTrue(opened.toString(), opened.contains(third.getPath()));
    }

    @Test
    public void failureEndsTheRun() throws Exception {
        File never = new File(dir, "never.mp4");
        // The first command reads a file that doesn't exist, so it fails; the second would create
        // never.mp4 only if the run went on.
        service.processCommands(new String[]{"-v error -i " + new File(dir, "missing.mp4") + " -y " + new File(dir, "out.mp4"),
                "-v error -f lavfi -i color=s=32x32:d=0.5 -y " + never}, info(never, 500));
        // The screens following the run are told it ended without a result.
        await(() -> end() != null);
        // Also waits for ffmpeg to stop, so the never.mp4 check below doesn't race a command that
        // is still running.
        await(() -> !FFmpegUtils.isRunning());
        assertTrue(TextUtils.isEmpty(end().getPath()));
        assertFalse(never.exists());
        // After a failure the service stops itself and posts no notification.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void progressIsShareOfTheDurationAndStaysBelowTheEnd() throws Exception {
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        // ffmpeg's first report of each command: time=00:00:01.52, then time=00:00:03.04, of 2 s.
        String command = "-hide_banner -v error -stats -f lavfi -i color=s=32x32:d=1 -vf setpts=PTS+";
        // Two commands measured against a 2000 ms duration; -f null - throws the output away, so
        // only the progress reports matter.
        service.processCommands(new String[]{command + "1.5/TB -f null -",
                command + "3/TB -f null -"}, info(new File(dir, "out.mp4"), 2000));
        await(() -> end() != null);
        EventBus.getDefault().unregister(recorder);
        List<String> reports = new ArrayList<>();
        for (ExportEvent event : recorder.events) {
            // An event at 100 or above must carry a path, so the reports alone never reach the end
            // mark.
            assertTrue(event.toString(), event.getProgress() < 100 || !TextUtils.isEmpty(event.getPath()));
            // Drops the starting 0 and 1 values and keeps each report as "message progress", in
            // order.
            if (event.getProgress() > 1 && event.getProgress() < 100) {
                reports.add(event.getMessage() + " " + event.getProgress());
            }
        }
        // 1520 ms of 2000 is 76 % (shown as 77); 3040 ms is past the end, which only the result marks.
        assertTrue(reports.toString(), reports.get(0).matches("Task: 1/2 (7[7-9]|8[0-5])"));
        // 3040 of 2000 ms would be 152, so the value is capped at 99.
        assertTrue(reports.toString(), reports.contains("Task: 2/2 99"));
    }
}
