/*
 * Drives the home screen under Robolectric through in-app video recording. Each test starts from a
 * camera preview opened by the setup, long-presses the record button with synthesized touches, and
 * checks the output file, the recorder, the camera and the next started activity. Two shadows
 * stand in for the device: the recorder creates its output file on start() and stores itself in a
 * static field the tests read, and the camera can be made to fail to open through a static flag.
 * Every step advances the main looper by hand with idle, so posted and delayed work runs only when
 * a test says so.
 */
package gdut.bsx.videoreverser.module.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.module.maker.VideoChooserActivity;
import gdut.bsx.videoreverser.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Record a video with the in-app camera ("switchUseSystemCamera" off). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordVideoTest.FileWritingMediaRecorder.class, RecordVideoTest.BusyCamera.class})
public class RecordVideoTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private View recordButton;

    /** A device's recorder: start() writes the output file. */
    @Implements(MediaRecorder.class)
    public static class FileWritingMediaRecorder extends ShadowMediaRecorder {
        /**
         * Set on each start so tests can reach the recorder the activity created, and nulled in
         * setup so a test never reads one left from an earlier test.
         */
        static FileWritingMediaRecorder last;

        @Override
        @Implementation
        protected void start() {
            super.start();
            last = this;
            try {
                // Creates an empty file at the path the code under test configured, so tests can
                // assert that the clip exists and later that it is deleted.
                new File(getOutputPath()).createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A device's camera, which another app may hold. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Static and shared by all tests, so a test sets it only around a single open and resets
         * it at once.
         */
        static boolean busy;

        @Implementation
        protected static Camera open(int cameraId) {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // When the flag is off, opening falls through to the default shadow camera.
            return ShadowCamera.open(cameraId);
        }
    }

    @Before
    public void startHome() {
        // Granted before the activity is built, so no permission prompt stands between the tap and
        // the preview.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Registers camera 0 and a 720p camcorder profile for it, so any lookup the activity makes
        // for them finds one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_720P, 2, 2, 3000000, 30, 1280, 720, 3, 96000, 44100, 1));
        // commit() writes synchronously, so the activity reads the switch as off when it is built
        // just after.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("switchUseSystemCamera", false).commit();
        FileWritingMediaRecorder.last = null;
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // Runs work posted while the activity was created, before the take-video card is tapped.
        idle(0);
        openCamera();
    }

    /** Taps the take-video card; the device creates the preview's surface. */
    private void openCamera() {
        activity.findViewById(R.id.cv_take_camera).performClick();
        idle(1000);
        FrameLayout container = activity.findViewById(R.id.camera_preview_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Robolectric creates no surface by itself, so every callback registered on the first
        // child's holder is told the surface exists.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) container.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle(1000);
        recordButton = activity.findViewById(R.id.ccb_take_video);
        assertEquals(View.VISIBLE, recordButton.getVisibility());
    }

    @After
    public void closeHome() {
        idle(0);
        // Pending tasks run first, then the activity goes through its full teardown.
        controller.pause().stop().destroy();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger on the record button, or dx pixels to its right, in screen coordinates. */
    private void touch(int action, int dx) {
        int[] location = new int[2];
        recordButton.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        // The touch lands at the button's centre plus dx; with the button at x=100 and 200 pixels
        // wide, dx=0 gives x=200. Going through the decor view routes the event by hit-testing as
        // a real touch would.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                location[0] + recordButton.getWidth() / 2 + dx, location[1] + recordButton.getHeight() / 2, 0));
        idle(0);
    }

    /** Long-presses the record button and returns the file being recorded. */
    private File startRecording() {
        touch(MotionEvent.ACTION_DOWN, 0);
        // Waiting the platform long-press timeout lets the long press fire, which is what starts
        // the recording.
        idle(ViewConfiguration.getLongPressTimeout());
        assertEquals(activity.getString(R.string.start_recording), ShadowToast.getTextOfLatestToast());
        File clip = new File(FileWritingMediaRecorder.last.getOutputPath());
        assertEquals(new File(FileUtils.getOutputFileRootPath()), clip.getParentFile());
        assertTrue(clip.exists());
        return clip;
    }

    @Test
    public void recordingKeptAfterTwoAndAHalfSecondsOpensTrimming() {
        File clip = startRecording();
        // 2600 ms puts the press past two and a half seconds, the length the test name calls long
        // enough to keep.
        idle(2600);
        touch(MotionEvent.ACTION_UP, 0);

        // The recorder must be released, not only stopped, once the finger lifts.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, FileWritingMediaRecorder.last.getState());
        assertTrue(clip.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip.getAbsolutePath()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoChooserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), next.getBundleExtra("VideoInfo").getString("VideoPath"));
    }

    @Test
    public void recordingReleasedEarlyOrSlidOffIsDiscarded() {
        File clip = startRecording();
        // 1500 ms is under the two-and-a-half-second limit, so the clip counts as too short.
        idle(1500);
        touch(MotionEvent.ACTION_UP, 0);
        assertEquals(activity.getString(R.string.time_short), ShadowToast.getTextOfLatestToast());
        assertFalse(clip.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        clip = startRecording();
        idle(3000);
        // Moving one full width right puts the finger half a width past the button's right edge,
        // off the button.
        touch(MotionEvent.ACTION_MOVE, recordButton.getWidth());
        assertEquals(activity.getString(R.string.cancel_recording), ShadowToast.getTextOfLatestToast());
        assertFalse(clip.exists());
        // Lifting off the button after the cancel must not start any activity.
        touch(MotionEvent.ACTION_UP, recordButton.getWidth());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenOrGoingToSettingsDropsRecordingAndCamera() {
        File clip = startRecording();
        // Read before stopping, since the recorder and camera are released while the activity
        // stops.
        Camera camera = FileWritingMediaRecorder.last.getCamera();
        controller.pause().stop();
        assertFalse(clip.exists());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.camera_preview_container)).getChildCount());
        // Brings the activity back to the foreground for the busy-camera part.
        controller.restart().resume();
        // A camera another app holds: the card can be tapped again.
        BusyCamera.busy = true;
        activity.findViewById(R.id.cv_take_camera).performClick();
        idle(1000);
        // Reset before the assertions, so a failing assertion cannot leave the camera busy for
        // later tests.
        BusyCamera.busy = false;
        assertEquals(activity.getString(R.string.camera_error_notice), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_preview_container).getVisibility());
        // After the failure the card must accept taps again, which the reopening below relies on.
        assertTrue(activity.findViewById(R.id.cv_take_camera).isClickable());
        // With the camera free again, the preview opens the same way as in setup.
        openCamera();
        clip = startRecording();
        camera = FileWritingMediaRecorder.last.getCamera();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_setting, 0);
        assertFalse(clip.exists());
        assertTrue(shadowOf(camera).isReleased());
    }
}
