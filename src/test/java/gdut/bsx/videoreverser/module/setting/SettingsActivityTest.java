/*
 * Robolectric tests of the settings screen and the support screen, both opened the way a user
 * reaches them, through Home's toolbar menu. The first test flips both switches through their rows
 * and rebuilds the screen to check the states stay. It then checks that Home's camera card uses
 * the in-app preview. The second test checks the Alipay card twice: with no Alipay package it
 * shows a toast, and once the package is installed in the shadow package manager it starts a view
 * intent. Every tap idles the main looper so posted work has run before the asserts.
 */
package gdut.bsx.videoreverser.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Switch;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.module.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: the two switches in the "settings" preferences, and the Alipay card here and on the
 * support screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Idling the main looper after the click runs work the click posted, such as toasts, started
     * activities and switch updates, so the asserts that follow see its effects.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a Switch.
     */
    private static boolean checked(Activity activity, int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    /** Starts Home as the launcher would and picks one of its toolbar menu items. */
    private static HomeActivity homeMenu(int item) {
        // Permissions are granted before Home is built, so any permission check Home makes during
        // setup finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the started activities leaves only the intent the menu item fires for the
        // caller's getNextStartedActivity, not anything Home started during setup.
        shadowOf(home).clearNextStartedActivities();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void rowsFlipSwitchesKeptAcrossRestartAndHomeUsesInAppCamera() {
        // Registering camera 0 with the shadow camera gives the in-app camera a device to report
        // once Home's camera card is tapped.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        HomeActivity home = homeMenu(R.id.action_setting);
        // The settings screen is built from the exact intent Home started, so it sees whatever
        // Home put into it.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Defaults on first start are high-quality export off and the system camera on.
        assertFalse(checked(settings.get(), R.id.switch_export_high_quality));
        assertTrue(checked(settings.get(), R.id.switch_use_system_camera));

        // The taps go to the row layouts, not the switches, so each row must toggle its own
        // switch.
        click(settings.get(), R.id.ll_export_high_quality_switch);
        click(settings.get(), R.id.ll_use_system_camera);
        // recreate() destroys the activity and builds a new one, so the asserts below read the
        // switches of the rebuilt screen.
        settings.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked(settings.get(), R.id.switch_export_high_quality));
        assertFalse(checked(settings.get(), R.id.switch_use_system_camera));
        // Settings is torn down before Home is used again, as if the user had left it.
        settings.pause().stop().destroy();

        // With the system camera switched off, the camera card starts no other activity and shows
        // Home's own preview container instead.
        click(home, R.id.cv_take_camera);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(View.VISIBLE, home.findViewById(R.id.camera_preview_container).getVisibility());
    }

    @Test
    public void alipayCardToastsWithoutAlipayAndHandsItTheQrCodeWhenInstalled() {
        // Built with no intent and before any Alipay package exists, so the screen's check for
        // Alipay fails.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.card_view_alipay);
        assertEquals("你好像没有安装支付宝~", ShadowToast.getTextOfLatestToast());
        // Without Alipay the tap only shows the toast and starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Installing a package with this name makes the app's lookup of the Alipay package succeed
        // from here on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        // Clearing the toasts lets the assertNull below prove the second tap showed none.
        ShadowToast.reset();
        // Home's like menu item opens the support screen, AdsActivity, whose card is tested with
        // Alipay present.
        HomeActivity home = homeMenu(R.id.action_like);
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        click(ads, R.id.card_view_alipay);
        Intent pay = shadowOf(ads).getNextStartedActivity();
        assertNull(ShadowToast.getLatestToast());
        // The view intent is pinned to the Alipay package and carries an alipayqr URI whose qrcode
        // parameter is the code the app holds.
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("com.eg.android.AlipayGphone", pay.getPackage());
        assertEquals("alipayqr", pay.getData().getScheme());
        assertEquals("YOUR_ALIPAY_QR_CODE", pay.getData().getQueryParameter("qrcode"));
    }
}
