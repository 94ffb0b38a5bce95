/*
 * Tests VideoChooserActivity's trimming flow under Robolectric, using real clips made with the
 * ffmpeg command line and measured with ffprobe. Two custom shadows registered through @Config
 * change the platform classes. VideoView forwards seeks to a real Robolectric MediaPlayer, and
 * MediaMetadataRetriever records the requested frame times while returning 160 x 120 bitmaps. open
 * seeds Robolectric's metadata and media info for the file, starts the activity and fires the
 * prepared callback by hand; drag and tap then drive the timeline and buttons with raw touch
 * events. OK results are read from the intent started for ReverseVideoActivity, and waits idle the
 * main looper in sleep loops with deadlines.
 */
package gdut.bsx.videoreverser.module.maker;

import static gdut.bsx.videoreverser.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.utils.FileUtils;
import gdut.bsx.videoreverser.utils.ScreenUtils;
import gdut.bsx.videoreverser.view.ProgressInfoDialog;
import gdut.bsx.videoreverser.view.VideoTimelineView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Trimming: the chooser previews a real video, the handles are dragged by touch and OK
 * either rejects the range, passes the file on, or cuts it with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoChooserActivityTest.ShadowPlayerVideoView.class, VideoChooserActivityTest.ShadowFrameRetriever.class})
public class VideoChooserActivityTest {

    // Clips are written into a per-test directory that JUnit deletes afterwards.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Set by open and used by drag, tap and the assertions; each open replaces them.
    private VideoChooserActivity activity;
    private VideoTimelineView timeline;

    @Test
    public void okCutsTheChosenRangeWithFfmpegAndOpensReverseScreen() throws Exception {
        // A four-second clip, opened with a matching 4000 ms duration.
        File video = makeVideo("clip.mp4", 4);
        open(video, 4000);
        VideoView videoView = activity.findViewById(R.id.av_videoView);

        drag(0f, 0.25f);   // left handle to 1 s: the preview seeks there and plays on
        assertTrue(videoView.isPlaying());
        // playPosition is stored as a fraction of the track, so the 1 s seek reads 0.25.
        assertEquals(0.25f, (float) ReflectionHelpers.getField(timeline, "playPosition"), 0.001f);
        drag(1f, 0.75f);   // right handle to 3 s: the preview stops at the selection's end
        assertFalse(videoView.isPlaying());

        tap(R.id.av_videoView);    // play from the left handle
        assertTrue(videoView.isPlaying());
        tap(R.id.av_videoView);    // the first tap while playing shows the pause icon,
        tap(R.id.av_videoView);    // a second one pauses
        assertFalse(videoView.isPlaying());
        tap(R.id.iv_media_controller);   // resume
        assertTrue(videoView.isPlaying());

        // Handles at 1 s and 3 s leave 2.0 s; 0.25 s of tolerance covers where ffmpeg can cut.
        assertEquals(2.0, videoLength(okAndWaitForReverseScreen()), 0.25);
        boolean progressShown = false;
        // At least one progress dialog appeared during the cut, and none is still showing
        // afterwards.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progressShown |= dialog instanceof ProgressInfoDialog;
            assertFalse("dialog left showing: " + dialog, dialog.isShowing());
        }
        assertTrue(progressShown);
    }

    @Test
    public void eachCutCommandWritesTheChosenRange() throws Exception {
        // Not an mp4, under a path with spaces: copied first, then re-encoded while cut.
        cut(makeVideo("my clip.mkv", 4), 4000, 0.25f, 0.75f, 2.0);
        // The toast announces the conversion that a non-mp4 input goes through.
        assertEquals(activity.getString(R.string.not_mp4_need_convert), ShadowToast.getTextOfLatestToast());
        // A minute: key frames are added, then the copy is cut; a low-memory device cuts directly.
        File minute = makeVideo("minute.mp4", 60);
        // 0.25 to 0.5 of 60 s is 15 s to 30 s, so 15.0 s of output.
        cut(minute, 60000, 0.25f, 0.5f, 15.0);
        File keyFrames = new File(FileUtils.getTempOutputFileRootPath(), "VEditor_TEMP_CUT.mp4");
        // delete returns true only if the key-frame pass wrote the file, and removing it lets the
        // low-memory run show that it writes no such file.
        assertTrue(keyFrames.delete());
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setIsLowRamDevice(true);
        cut(minute, 60000, 0.25f, 0.5f, 15.0);
        assertFalse(keyFrames.exists());
    }

    @Test
    public void failedCutIsToldAndOkCanBeTappedAgain() throws Exception {
        // Files ffmpeg can't read: the re-encoding cut (not mp4) and the copying cut both fail.
        for (String name : new String[]{"broken.mkv", "broken.mp4"}) {
            // Text bytes with a video extension, so ffmpeg can't read them whichever cut path the
            // extension picks.
            File broken = folder.newFile(name);
            Files.write(broken.toPath(), "not a video".getBytes());
            open(broken, 4000);
            drag(0f, 0.25f);
            tap(R.id.iv_ok);
            View ok = activity.findViewById(R.id.iv_ok);
            // Waits up to 30 s for OK to become enabled again, then asserts, so a timeout fails
            // with the file's name.
            long end = System.currentTimeMillis() + 30000;
            while (!ok.isEnabled() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(name, ok.isEnabled());
            assertEquals(activity.getString(R.string.file_exception), ShadowToast.getTextOfLatestToast());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse("dialog left showing: " + dialog, dialog.isShowing());
            }
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void okRejectsOneSecondOrLessAndPassesTheWholeRangeOn() throws Exception {
        File video = makeVideo("clip.mp4", 4);
        open(video, 4000);

        // The right handle goes to 0.25, so the selection is 0 to 1 s and is rejected.
        drag(1f, 0.25f);   // exactly 1 s
        tap(R.id.iv_ok);
        assertEquals(activity.getString(R.string.intercept_time_short), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Starts on the right handle at 0.25 and drags it past the track's end, which selects the
        // whole 0 to 4 s.
        drag(0.25f, 1.2f);   // back past the end: the whole file
        tap(R.id.iv_ok);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("OK after the too-short toast opens nothing", next);
        assertEquals(ReverseVideoActivity.class.getName(), next.getComponent().getClassName());
        // The original path is passed on unchanged, so no cut ran.
        assertEquals(video.getPath(), next.getBundleExtra("VideoInfo").getString("VideoPath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timelineFramesSpanTheVideoAndCancelLeavesWithoutCutting() throws Exception {
        // times is static and shared by every test, so it is cleared before counting.
        ShadowFrameRetriever.times.clear();
        open(makeVideo("clip.mp4", 4), 4000);
        // The first frame a device draws starts the extraction: slots 0 .. frameCount ask for frames
        // at equal steps up to the video's end (in microseconds).
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
        // frameCount + 1 requests are expected; for example, with frameCount 8 they fall every
        // 500,000 us from 0 to 4,000,000.
        int slots = (int) ReflectionHelpers.getField(timeline, "frameCount") + 1;
        long end = System.currentTimeMillis() + 10000;
        while (ShadowFrameRetriever.times.size() < slots && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(slots, ShadowFrameRetriever.times.size());
        long last = ShadowFrameRetriever.times.get(slots - 1);
        // Each slot holds its 160 x 120 frame scaled to cover the slot, centred.
        int slotWidth = ReflectionHelpers.getField(timeline, "frameWidth");
        int slotHeight = ReflectionHelpers.getField(timeline, "frameHeight");
        // Cover scaling takes the larger ratio; for example, an 80 x 80 slot gives max(0.5,
        // 0.667), so a 106 x 80 frame placed at (-13,0).
        float scale = Math.max(slotWidth / 160f, slotHeight / 120f);
        int width = (int) (160 * scale);
        int height = (int) (120 * scale);
        // Matched against Robolectric's description of the drawing done on each frame bitmap.
        String placed = " at (" + (slotWidth - width) / 2 + "," + (slotHeight - height) / 2 + ") with height=" + height + " and width=" + width;
        for (Bitmap frame : (List<Bitmap>) ReflectionHelpers.getField(timeline, "frames")) {
            assertTrue(shadowOf(frame).getDescription(), shadowOf(frame).getDescription().contains(placed));
        }
        // The last request must fall in the clip's final half second, at most its 4,000,000 us
        // end.
        assertTrue("last frame at " + last + " us", last > 3_500_000L && last <= 4_000_000L);
        tap(R.id.iv_cancel);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Opens the clip, moves the left handle and then the right one, taps OK and checks the ffprobe
    // length of the file handed on.
    private void cut(File video, int durationMs, float left, float right, double expected) throws Exception {
        open(video, durationMs);
        drag(0f, left);
        drag(1f, right);
        assertEquals(expected, videoLength(okAndWaitForReverseScreen()), 0.25);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("dialog left showing: " + dialog, dialog.isShowing());
        }
    }

    /** Taps OK and waits for the ffmpeg callbacks that the stand-in posts to the main thread. */
    private String okAndWaitForReverseScreen() throws InterruptedException {
        tap(R.id.iv_ok);
        // The activity finishing marks success; after 60 s the assertions below fail instead.
        long end = System.currentTimeMillis() + 60000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("ReverseVideoActivity not opened", next);
        assertEquals(ReverseVideoActivity.class.getName(), next.getComponent().getClassName());
        // The path of the cut file, read from the extras the reverse screen receives.
        return next.getBundleExtra("VideoInfo").getString("VideoPath");
    }

    /** Opens the chooser the way HomeActivity does; the shadow player then prepares the video. */
    private void open(File video, int durationMs) throws Exception {
        // Robolectric's retriever then reports this duration for the path, as a real file would.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // Lets MediaPlayer.prepare succeed for this path with the given duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChooserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("VideoPath", video.getPath());
        intent.putExtra("VideoInfo", bundle);
        activity = Robolectric.buildActivity(VideoChooserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        timeline = activity.findViewById(R.id.video_timeline);

        ShadowPlayerVideoView videoView = Shadow.extract(activity.findViewById(R.id.av_videoView));
        // The activity must have handed the file's path to its VideoView.
        assertEquals(video.getPath(), videoView.getVideoPath());
        videoView.setDuration(durationMs);
        // A prepared real player is attached so forwarded seeks reach it, then onPrepared is
        // called by hand with it.
        MediaPlayer player = new MediaPlayer();
        videoView.player = player;
        player.setDataSource(video.getPath());
        player.prepare();
        videoView.getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device's VideoView hands each seek to its player, which reports when it is done. */
    @Implements(VideoView.class)
    public static class ShadowPlayerVideoView extends ShadowVideoView {
        MediaPlayer player;

        @Implementation
        @Override
        protected void seekTo(int msec) {
            // super keeps ShadowVideoView's own record of the seek; forwarding only happens once
            // open has attached a player.
            super.seekTo(msec);
            if (player != null) {
                player.seekTo(msec);
            }
        }
    }

    /** Records the times the timeline asks frames for, and gives a 160 x 120 frame. */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowFrameRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Static so it outlives each retriever instance; copy-on-write so the polling loop can
         * read it while requests are added.
         */
        static final List<Long> times = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            times.add(timeUs);
            return Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        }
    }

    private void drag(float from, float to) {
        // The track leaves 16 dp at each end; for example, with a 1000 px width and 16 dp = 32 px,
        // the track is 936 and 0.25 falls at x = 266.
        int track = timeline.getWidth() - ScreenUtils.dpToPx(activity, 32);
        float y = timeline.getHeight() / 2f;
        float x0 = ScreenUtils.dpToPx(activity, 16) + track * from;
        float x1 = ScreenUtils.dpToPx(activity, 16) + track * to;
        long t = SystemClock.uptimeMillis();
        // Down, move and up, 10 ms apart at the same height, make one drag gesture.
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the screen at the view's centre. */
    private void tap(int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        // Window coordinates, because the events go through the decor view's dispatch and hit
        // whatever sits at the view's centre.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down, at the same point, reads as a tap.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File makeVideo(String name, int seconds) throws Exception {
        File out = new File(folder.getRoot(), name);
        // A 160 x 120 test pattern at 10 fps with a key frame every 10 frames (one per second),
        // baseline H.264 and an AAC sine; -shortest ends at the shorter stream.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-profile:v", "baseline", "-g", "10",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", out.getPath());
        return out;
    }

    private static double videoLength(String path) throws Exception {
        // Prints only the first video stream's duration as a bare CSV number, which is then
        // trimmed and parsed.
        return Double.parseDouble(new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=duration", "-of", "csv=p=0", path)).trim());
    }
}
