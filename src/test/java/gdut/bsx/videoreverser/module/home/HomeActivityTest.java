package gdut.bsx.videoreverser.module.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.module.setting.AdsActivity;
import gdut.bsx.videoreverser.module.setting.SettingsActivity;
import gdut.bsx.videoreverser.utils.BitmapCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home from the app's start, its menu and Back, and the screen halves it keeps. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;

    @After
    public void closeHome() {
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }

    private HomeActivity startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void startShowsHomeAndTheMenuWorks() {
        HomeActivity activity = startApp();
        for (int id : new int[]{R.id.cv_choose_video, R.id.cv_take_camera, R.id.line, R.id.bottom_sheet, R.id.ffmpegProgressView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        BottomSheetBehavior sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet));
        for (int state : new int[]{BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.STATE_COLLAPSED}) {
            activity.findViewById(R.id.iv_bottom_sheet_expand).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(state, sheet.getState());
        }

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_like, 0);
        assertEquals(AdsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_star, 0);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=gdut.bsx.videoreverser", market.getDataString());
        toolbar.getMenu().performIdentifierAction(R.id.action_about, 0);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.app_name), shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().startsWith(context.getString(R.string.app_info)));
        toolbar.getMenu().performIdentifierAction(R.id.action_setting, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back goes through the ad SDK's onBackKey on its first press only, not on held repeats.
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLayoutKeepsScreenHalvesCutAtGalleryCardCentre() throws Exception {
        Bitmap before = BitmapCache.getInstance().get("HOME_SCREEN_TOP_BITMAP_KEY");
        Activity activity = startApp();
        // The cut runs on the io scheduler; the split height is stored last.
        for (int i = 0; i < 100 && context.getSharedPreferences("VEditor", 0).getInt("splitHeight", 0) == 0; i++) {
            Thread.sleep(50);
        }
        View card = activity.findViewById(R.id.line);
        int split = (int) card.getY() + card.getHeight() / 2;
        assertEquals(split, context.getSharedPreferences("VEditor", 0).getInt("splitHeight", 0));

        View screen = (View) activity.findViewById(android.R.id.content).getParent();
        Bitmap top = BitmapCache.getInstance().get("HOME_SCREEN_TOP_BITMAP_KEY");
        Bitmap bottom = BitmapCache.getInstance().get("HOME_SCREEN_BOTTOM_BITMAP_KEY");
        assertTrue(top != before && !top.isRecycled() && !bottom.isRecycled());
        assertEquals(split, top.getHeight());
        assertEquals(screen.getHeight() - split, bottom.getHeight());
    }
}
