/*
 * Robolectric tests of the share screen, which is opened with a "filePath" extra and a "type"
 * extra ("audio" or "video" here). Real media files are made with the ffmpeg command before the
 * screen opens. The share helper taps share, unwraps the chooser's SEND intent and checks that the
 * stream URI comes from the app's FileProvider. The tests cover an audio result in the output
 * folder, an unedited original elsewhere on storage, and a path whose file does not exist. Each
 * test starts with TestSupport.forgetFileProviderRoots, run by the @Before method.
 */
package gdut.bsx.videoreverser.module.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.TestSupport;
import gdut.bsx.videoreverser.module.achievement.AchievementBoxActivity;
import gdut.bsx.videoreverser.module.home.HomeActivity;
import gdut.bsx.videoreverser.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The share screen: the result's name and preview, share, open the gallery, Back, a missing file.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAchievementActivityTest {

    /**
     * The application is used both to build intents and to read activities the screen starts,
     * through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    /**
     * setup() takes the activity through create, start and resume, and the idle then runs what
     * those steps posted, such as toasts.
     */
    private ShareAchievementActivity open(String path, String type) {
        Intent intent = new Intent(app, ShareAchievementActivity.class).putExtra("filePath", path).putExtra("type", type);
        ShareAchievementActivity activity = Robolectric.buildActivity(ShareAchievementActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(ShareAchievementActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void audioResultIsShownSharedAndOpensTheGallery() throws Exception {
        // The file goes into the app's output root, where edited results are written, under a
        // VEditor_ name with a timestamp.
        File audio = new File(FileUtils.getOutputFileRootPath(), "VEditor_20240101120000.aac");
        // ffmpeg writes half a second of sine tone, overwriting any earlier file because of -y and
        // printing errors only, so the test needs an ffmpeg binary on the machine.
        TestSupport.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=0.5", "-y", audio.getPath());
        ShareAchievementActivity activity = open(audio.getPath(), "audio");
        assertEquals(audio.getName(), ((TextView) activity.findViewById(R.id.tv_output_filename)).getText().toString());
        // The "audio" type shows the audio mipmap; getCreatedFromResId tells which resource the
        // drawable was loaded from.
        assertEquals(R.mipmap.audio, shadowOf(((ImageView) activity.findViewById(R.id.iv_output_file)).getDrawable()).getCreatedFromResId());

        Uri stream = share(activity);
        // The URI path keeps the file name as its last segment, and on failure the message shows
        // the whole URI.
        assertTrue(stream.toString(), stream.getPath().endsWith("/" + audio.getName()));

        click(activity, R.id.bt_open_show);
        // Open-show starts the achievement box and finishes the share screen.
        assertEquals(AchievementBoxActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void untouchedOriginalIsSharedFromWhereItIs() throws Exception {
        // With no option chosen the chosen video itself comes here, outside the output folder.
        File original = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_1.mp4");
        // mkdirs returns false for folders that already exist, so this assert also requires fresh
        // external storage.
        assertTrue(original.getParentFile().mkdirs());
        // A half-second 32x24 test pattern in yuv420p gives a small real video.
        TestSupport.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=d=0.5:s=32x24", "-pix_fmt", "yuv420p", "-y", original.getPath());
        Uri stream = share(open(original.getPath(), "video"));
        // The app maps its own URIs back to paths, as for a result that comes back to it.
        assertEquals(original.getAbsolutePath(), FileUtils.getFilePath(app, stream));
        // Reading through the content resolver proves the provider serves the original's bytes
        // unchanged; try-with-resources closes the stream.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(original.toPath()), TestSupport.readAll(in));
        }
    }

    /** Taps share and returns the file's URI from the chooser's send intent. */
    private Uri share(ShareAchievementActivity activity) {
        // The share button starts a chooser, not the SEND intent itself, so the SEND intent is
        // read from the chooser's EXTRA_INTENT.
        click(activity, R.id.bt_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority must be the app's FileProvider, so the shared file goes out as a content
        // URI, not a file path.
        assertEquals("gdut.bsx.videoreverser.fileprovider", stream.getAuthority());
        return stream;
    }

    @Test
    public void missingFileShowsFileExceptionAndBackGoesHome() {
        // No file is created at this path, so the screen takes its missing-file branch.
        ShareAchievementActivity activity = open(new File(FileUtils.getOutputFileRootPath(), "gone.mp4").getPath(), "video");
        assertEquals(app.getString(R.string.file_exception), ShadowToast.getTextOfLatestToast());
        // Besides the file_exception toast, the name field is left empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_output_filename)).getText().toString());

        // Back starts Home and finishes the share screen.
        activity.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
