/*
 * Robolectric test that asks the package manager for the launch intent and checks that it targets
 * HomeActivity. It then builds that activity through full setup and drains the main looper.
 * Finally it checks that the toolbar menu has four items, that five views are visible, and that
 * CoreApp stored its instance during startup.
 */
package gdut.bsx.videoreverser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import gdut.bsx.videoreverser.module.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: resolves the MAIN/LAUNCHER activity from the manifest and launches it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityOpensHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        // The activity is built from the class the intent names, so the test starts whatever the
        // manifest declares as the launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idling runs work posted to the main thread, so views and menus set up after setup() are
        // in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(4, toolbar.getMenu().size());
        for (int id : new int[]{R.id.cv_choose_video, R.id.cv_take_camera, R.id.line, R.id.bottom_sheet, R.id.ffmpegProgressView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertTrue(CoreApp.getInstance() != null);
    }
}
