/*
 * Runs ReverseVideoActivity under Robolectric against a real two-second clip built with the ffmpeg
 * command line. One test binds a CoreMakerService, makes a full reverse export, and checks the
 * output's first frame and audio stream. Another reads the activity's private commands field after
 * each switch combination to pin the exact ffmpeg command lines, and the last checks which switch
 * pairs may be on together. idle and await are package-static so CoreMakerServiceTest reuses them
 * for its main-looper waits. open keeps its controller in a field so tearDown can destroy the
 * activity.
 */
package gdut.bsx.videoreverser.module.maker;

import static gdut.bsx.videoreverser.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.module.share.ShareAchievementActivity;
import gdut.bsx.videoreverser.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Reverse and export: one real export from iv_go to the share screen, then the option rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ReverseVideoActivity> controller;

    @After
    public void tearDown() {
        // controller is null when no activity was opened or when commandFor has already destroyed
        // it.
        if (controller != null) {
            // Takes the activity through pause, stop and destroy in lifecycle order, then idles so
            // work posted during teardown runs before sticky events are cleared.
            controller.pause().stop().destroy();
            idle();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** A two-second video with sound: red in its first second, blue in its second. */
    static File makeSource() throws Exception {
        // A fixed name under external storage; -y lets each call overwrite the previous clip.
        File source = new File(Environment.getExternalStorageDirectory(), "source.mp4");
        // Joins one red second and one blue second at 10 fps, and adds a two-second sine as the
        // audio track, so a reversed export must start blue.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x48:r=10:d=1", "-f", "lavfi", "-i", "color=c=blue:s=64x48:r=10:d=1",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-filter_complex", "[0:v][1:v]concat=n=2:v=1:a=0[v]",
                "-map", "[v]", "-map", "2:a", "-pix_fmt", "yuv420p", "-y", source.getPath());
        return source;
    }

    static void idle() {
        // Runs the tasks queued on the main looper right now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, where the ffmpeg callbacks arrive, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails after 60 s; the 20 ms sleep gives background work time, and each idle delivers
        // whatever callbacks it posted.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * The extras take the shape the activity reads: a Bundle under "VideoInfo" holding
     * "VideoPath".
     */
    private ReverseVideoActivity open(File source) {
        Bundle info = new Bundle();
        info.putString("VideoPath", source.getPath());
        controller = Robolectric.buildActivity(ReverseVideoActivity.class,
                new Intent(app, ReverseVideoActivity.class).putExtra("VideoInfo", info)).setup();
        idle();
        return controller.get();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    @Test
    public void reverseVideoExportsReversedFileWithSoundToShareScreen() throws Exception {
        File source = makeSource();
        // What a device does: the bound service hands over its binder, the player knows the length.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreMakerService.class),
                Robolectric.buildService(CoreMakerService.class).create().get().onBind(null));
        ReverseVideoActivity activity = open(source);
        shadowOf((VideoView) activity.findViewById(R.id.vv_reverse)).setDuration(2000);

        // With only reverse video on, the command is the one pinned first in
        // optionsPickTheirCommands: the video is reversed and the audio copied.
        click(activity.findViewById(R.id.switch_reverse_video));
        click(activity.findViewById(R.id.iv_go));
        TextView action = activity.getWindow().getDecorView().findViewById(R.id.run_on_background);
        // contentEquals compares against the CharSequence without needing a toString.
        await(() -> "完成".contentEquals(action.getText()));
        click(action);

        // The first activity started after the click must be the share screen, and the reverse
        // screen must be finishing.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareAchievementActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        File output = new File(share.getStringExtra("filePath"));
        assertEquals(new File(FileUtils.getOutputFileRootPath()), output.getParentFile());
        // Scales the first frame down to one rgb24 pixel, so the bytes are red, green and blue.
        byte[] first = run("ffmpeg", "-v", "error", "-i", output.getPath(), "-frames:v", "1", "-s", "1x1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // & 0xff turns each signed byte into 0..255; low red and high blue mean the clip's last,
        // blue second now comes first.
        assertTrue("first frame not blue: " + Arrays.toString(first), (first[0] & 0xff) < 60 && (first[2] & 0xff) > 200);
        // The sound is kept: the output has an audio stream.
        run("ffmpeg", "-v", "error", "-i", output.getPath(), "-map", "0:a", "-f", "null", "-");

        // A share screen built from the same intent shows the output file's name.
        ShareAchievementActivity shareScreen = Robolectric.buildActivity(ShareAchievementActivity.class, share).setup().get();
        assertEquals(output.getName(), ((TextView) shareScreen.findViewById(R.id.tv_output_filename)).getText().toString());
    }

    /** The command(s) iv_go picks after the given switches are tapped, with IN, OUT and PALETTE for the paths. */
    private String commandFor(File source, boolean highQuality, int... switches) {
        // The high-quality preference is committed before open, so the activity sees it from the
        // start.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("switchExportHighQuality", highQuality).commit();
        ReverseVideoActivity activity = open(source);
        for (int id : switches) {
            click(activity.findViewById(id));
        }
        click(activity.findViewById(R.id.iv_go));
        // The field stays null when no option is on.
        String[] commands = ReflectionHelpers.getField(activity, "commands");
        // Destroyed here and nulled so tearDown doesn't destroy it a second time.
        controller.pause().stop().destroy();
        controller = null;
        // The palette path is replaced before the output path because "\S+/VEditor_\d+\." would
        // also match ".temp/VEditor_12.png"; for example "/sdcard/x/VEditor_123.mp4" becomes
        // "OUT.mp4".
        return commands == null ? null : String.join(" && ", commands).replace(source.getPath(), "IN")
                .replaceAll("\\S+/\\.temp/VEditor_\\d+\\.png", "PALETTE").replaceAll("\\S+/VEditor_\\d+\\.", "OUT.");
    }

    @Test
    public void optionsPickTheirCommands() throws Exception {
        File source = makeSource();
        int rv = R.id.switch_reverse_video, ra = R.id.switch_reverse_audio_, rm = R.id.switch_export_remove_audio,
                oa = R.id.switch_export_only_audio_, gif = R.id.switch_export_gif;
        assertEquals("-i IN -acodec copy -vf reverse OUT.mp4", commandFor(source, false, rv));
        assertEquals("-i IN -vcodec copy -af areverse OUT.mp4", commandFor(source, false, ra));
        assertEquals("-i IN -vf reverse -af areverse OUT.mp4", commandFor(source, false, rv, ra));
        assertEquals("-i IN -an -vcodec copy OUT.mp4", commandFor(source, false, rm));
        assertEquals("-i IN -an -vf reverse OUT.mp4", commandFor(source, false, rv, rm));
        assertEquals("-i IN -vn OUT.aac", commandFor(source, false, oa));
        assertEquals("-i IN -vn -af areverse OUT.aac", commandFor(source, false, oa, ra));
        // A plain GIF drops the audio and writes 10 fps at 320 px wide in one command.
        assertEquals("-i IN -an -r 10 -vf fps=10,scale=320:-1 OUT.gif", commandFor(source, false, gif));
        assertEquals("-i IN -an -r 10 -vf reverse,fps=10,scale=320:-1 OUT.gif", commandFor(source, false, gif, rv));
        // High quality adds a first pass that writes a palette at 15 fps, then a 480 px pass that
        // applies it.
        assertEquals("-i IN -r 15 -vf fps=15,scale=320:-1:flags=lanczos,palettegen -y PALETTE && -i IN -i PALETTE -r 10 "
                + "-lavfi fps=10,scale=480:-1:flags=lanczos[x];[x][1:v]paletteuse -y OUT.gif", commandFor(source, true, gif));
        // With reverse on, the high-quality setting gives the same single command as 316.
        assertEquals("-i IN -an -r 10 -vf reverse,fps=10,scale=320:-1 OUT.gif", commandFor(source, true, gif, rv));
        // No option: no command, the original goes straight to the share screen.
        shadowOf(app).clearNextStartedActivities();
        assertNull(commandFor(source, false));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareAchievementActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(source.getPath(), share.getStringExtra("filePath"));
    }

    @Test
    public void switchesExcludeTheirConflicts() throws Exception {
        ReverseVideoActivity activity = open(makeSource());
        Switch[] switches = {activity.findViewById(R.id.switch_reverse_video), activity.findViewById(R.id.switch_reverse_audio_),
                activity.findViewById(R.id.switch_export_remove_audio), activity.findViewById(R.id.switch_export_only_audio_),
                activity.findViewById(R.id.switch_export_gif)};
        // Which pairs may be on together: reverse video, reverse audio, remove audio, audio only, GIF.
        boolean[][] compatible = {
                {true, true, true, false, true},
                {true, true, false, true, false},
                {true, false, true, false, false},
                {false, true, false, true, false},
                {true, false, false, false, true}};
        // For each ordered pair, all switches are cleared, then first and second are turned on;
        // the table entry says whether first survives. For example, reverse video then audio only
        // turns reverse video off, and a switch paired with itself stays on.
        for (int first = 0; first < switches.length; first++) {
            for (int second = 0; second < switches.length; second++) {
                for (Switch s : switches) {
                    s.setChecked(false);
                }
                switches[first].setChecked(true);
                switches[second].setChecked(true);
                assertEquals(first + " then " + second, compatible[first][second], switches[first].isChecked());
            }
        }
    }
}
