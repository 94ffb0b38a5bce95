package gdut.bsx.videoreverser.module.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.TestSupport;
import gdut.bsx.videoreverser.module.home.HomeActivity;
import gdut.bsx.videoreverser.utils.BitmapCache;
import gdut.bsx.videoreverser.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The gallery: the output folder's .mp4, .gif and .aac files, newest first, made with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AchievementBoxActivityTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    /** Makes each named file in the output folder, one minute newer than the one before. */
    private static File make(String... names) throws Exception {
        File root = new File(FileUtils.getOutputFileRootPath());
        for (int i = 0; i < names.length; i++) {
            File f = new File(root, names[i]);
            String n = names[i].toLowerCase();
            String[] in = n.endsWith(".mp4") ? new String[]{"testsrc=d=1:s=64x48", "-pix_fmt", "yuv420p"}
                    : n.endsWith(".gif") ? new String[]{"testsrc=d=0.4:s=32x24:r=5"}
                    : n.endsWith(".aac") ? new String[]{"sine=d=0.4", "-c:a", "aac", "-f", "adts"} : null;
            if (in == null) {
                Files.write(f.toPath(), "x".getBytes());
            } else {
                List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i"));
                cmd.addAll(Arrays.asList(in));
                cmd.add(f.getPath());
                TestSupport.run(cmd.toArray(new String[0]));
            }
            assertTrue(f.setLastModified(1_600_000_000_000L + i * 60_000L));
        }
        return root;
    }

    private static AchievementBoxActivity open(Intent intent) {
        AchievementBoxActivity activity = Robolectric.buildActivity(AchievementBoxActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(AchievementBoxActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.rc_achievement_box)).getLayoutManager().findViewByPosition(position);
    }

    private static List<String> names(AchievementBoxActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) activity.findViewById(R.id.rc_achievement_box)).getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(activity, i).findViewById(R.id.tv_item_file_name)).getText().toString());
        }
        return names;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void homeCardOpensGalleryNewestFirstAndDeleteRemovesRowAndFile() throws Exception {
        File root = make("v1.mp4", "g1.gif", "a1.aac", "v2.mp4", "g2.gif", "a2.aac");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.line).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AchievementBoxActivity gallery = open(shadowOf(home).getNextStartedActivity());

        assertEquals(Arrays.asList("a2.aac", "g2.gif", "v2.mp4", "a1.aac", "g1.gif", "v1.mp4"), names(gallery));
        assertEquals(row(gallery, 0).getTop(), row(gallery, 1).getTop());
        assertTrue(row(gallery, 2).getTop() > row(gallery, 1).getTop());

        row(gallery, 2).performLongClick();
        View controller = row(gallery, 2).findViewById(R.id.rl_item_controller);
        assertEquals(View.VISIBLE, controller.getVisibility());
        row(gallery, 2).findViewById(R.id.iv_item_delete).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("a2.aac", "g2.gif", "a1.aac", "g1.gif", "v1.mp4"), names(gallery));
        assertFalse(new File(root, "v2.mp4").exists());
    }

    @Test
    public void listsOnlyNonEmptyMp4GifAacFilesAnyCase() throws Exception {
        make("note.txt", "CLIP.MP4", "still.png", "song.aac", "anim.GIF");
        Files.write(new File(FileUtils.getOutputFileRootPath(), "broken.mp4").toPath(), new byte[0]);

        assertEquals(Arrays.asList("anim.GIF", "song.aac", "CLIP.MP4"), names(open(null)));
    }

    @Test
    public void folderWithoutMediaShowsEmptyState() throws Exception {
        make("note.txt");
        AchievementBoxActivity gallery = open(null);

        assertEquals(View.VISIBLE, gallery.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.rc_achievement_box).getVisibility());
    }

    @Test
    public void tapOpensVideoAndSoundInViewerAndGifInPager() throws Exception {
        make("first.gif", "old.gif", "clip.mp4", "anim.gif", "song.aac");
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        filter.addDataType("audio/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        AchievementBoxActivity gallery = open(null);
        ViewPager pager = gallery.findViewById(R.id.vp_photo_viewer);

        // The pager holds the three GIFs: anim.gif, old.gif, first.gif.
        String[] types = {"audio/aac", null, "video/mp4", null};
        int[] pages = {-1, 0, -1, 1};
        for (int i = 0; i < types.length; i++) {
            row(gallery, i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(gallery).getNextStartedActivity();
            if (types[i] == null) {
                assertNull(started);
                assertEquals(pages[i], pager.getCurrentItem());
                assertEquals(View.VISIBLE, pager.getVisibility());
                gallery.onBackPressed();
                assertEquals(View.GONE, pager.getVisibility());
                assertFalse(gallery.isFinishing());
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(types[i], started.getType());
                assertEquals("content", started.getData().getScheme());
                assertEquals(viewer, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0).getComponentInfo().getComponentName());
            }
        }

        // After anim.gif is deleted the pager holds only the two GIFs left.
        row(gallery, 1).performLongClick();
        row(gallery, 1).findViewById(R.id.iv_item_delete).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        row(gallery, 2).performClick();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void menuShowsInfoAndDeleteAsksFirst() throws Exception {
        File video = new File(make("anim.gif", "clip.mp4"), "clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        AchievementBoxActivity gallery = open(null);

        row(gallery, 0).findViewById(R.id.im_item_menu).performClick();
        PopupWindow popup = popup();
        popup.getContentView().findViewById(R.id.rl_info).performClick();
        String info = shadowOf(latestDialog()).getMessage().toString();
        assertFalse(popup.isShowing());
        for (String part : new String[]{"clip.mp4", FileUtils.formatFileSize(video.length()), gallery.getString(R.string.width) + "：64",
                gallery.getString(R.string.height) + "：48", "video/mp4", video.getAbsolutePath()}) {
            assertTrue(info, info.contains(part));
        }

        row(gallery, 1).findViewById(R.id.im_item_menu).performClick();
        popup().getContentView().findViewById(R.id.rl_info).performClick();
        info = shadowOf(latestDialog()).getMessage().toString();
        for (String part : new String[]{gallery.getString(R.string.width) + "：32", gallery.getString(R.string.height) + "：24"}) {
            assertTrue(info, info.contains(part));
        }
        // A video whose metadata can't be read still gets its info.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getPath()), new IllegalArgumentException());
        row(gallery, 0).findViewById(R.id.im_item_menu).performClick();
        popup().getContentView().findViewById(R.id.rl_info).performClick();
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains(gallery.getString(R.string.width) + "：\n"));

        row(gallery, 0).findViewById(R.id.im_item_menu).performClick();
        gallery.onBackPressed();
        assertFalse(popup().isShowing());
        assertFalse(gallery.isFinishing());

        row(gallery, 0).findViewById(R.id.im_item_menu).performClick();
        popup().getContentView().findViewById(R.id.rl_delete).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(video.exists());
        assertEquals(Arrays.asList("clip.mp4", "anim.gif"), names(gallery));
    }

    @Test
    public void homeHalvesSlideApartOnOpening() {
        Bitmap top = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        BitmapCache.getInstance().put("HOME_SCREEN_TOP_BITMAP_KEY", top);
        BitmapCache.getInstance().put("HOME_SCREEN_BOTTOM_BITMAP_KEY", Bitmap.createBitmap(320, 270, Bitmap.Config.ARGB_8888));
        RuntimeEnvironment.getApplication().getSharedPreferences("VEditor", 0).edit().putInt("splitHeight", 200).commit();

        ActivityController<AchievementBoxActivity> controller = Robolectric.buildActivity(AchievementBoxActivity.class).create();
        AchievementBoxActivity gallery = controller.get();
        ImageView topHalf = gallery.findViewById(R.id.im_animation_top);
        View bottomHalf = gallery.findViewById(R.id.im_animation_bottom);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.rl_animation_layout).getVisibility());
        assertSame(top, ((BitmapDrawable) topHalf.getDrawable()).getBitmap());

        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, gallery.findViewById(R.id.rl_animation_layout).getVisibility());
        assertEquals(200, topHalf.getHeight());
        assertEquals(-200f, topHalf.getTranslationY(), 0.5f);
        assertTrue(bottomHalf.getHeight() > 0);
        assertEquals(bottomHalf.getHeight(), bottomHalf.getTranslationY(), 0.5f);
    }
}
