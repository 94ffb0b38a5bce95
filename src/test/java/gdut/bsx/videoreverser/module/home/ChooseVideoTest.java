package gdut.bsx.videoreverser.module.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.TestSupport;
import gdut.bsx.videoreverser.module.maker.VideoChooserActivity;
import gdut.bsx.videoreverser.utils.FileUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Choose a video, or shoot one with the system camera, and go on to trimming. */
@RunWith(RobolectricTestRunner.class)
public class ChooseVideoTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CLIP = "/storage/emulated/0/DCIM/clip.mp4";
    private static final String EXTRA = "android.content.pm.extra.REQUEST_PERMISSIONS_";
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    /** A device's media store: a query answers one row with the file's path. */
    public static class MediaStoreProvider extends ContentProvider {
        String[] args;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            this.args = args;
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{CLIP});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    @After
    public void closeHome() {
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }

    private void startHome(String... granted) {
        app.grantPermissions(granted);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The system's permission screen answers the pending request. */
    private void answer(int requestCode, int result) {
        IntentForResult request = started();
        assertEquals(requestCode, request.requestCode);
        String[] names = request.intent.getStringArrayExtra(EXTRA + "NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            app.grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(EXTRA + "NAMES", names).putExtra(EXTRA + "RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chooser or camera app returns the URI; what was started before is forgotten. */
    private void returnResult(IntentForResult request, Uri uri) {
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertTrimmingOpened(String path) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoChooserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getBundleExtra("VideoInfo").getString("VideoPath"));
    }

    private static String outputPath(Uri output) {
        return new File(FileUtils.getOutputFileRootPath(), output.getLastPathSegment()).getAbsolutePath();
    }

    /** A documents provider of the device, so that its URIs are document URIs. */
    private static String documentsProvider(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = info.packageName = info.name = authority;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addOrUpdateProvider(info);
        shadowOf(pm).addIntentFilterForProvider(new ComponentName(authority, authority),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return authority;
    }

    @Test
    public void chosenVideoOpensTrimmingWithItsPath() {
        // The documents provider of the media store answers the chooser; the store has the path.
        String documents = documentsProvider("com.android.providers.media.documents");
        MediaStoreProvider mediaStore = new MediaStoreProvider();
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
        startHome(WRITE, Manifest.permission.CAMERA);
        click(R.id.cv_choose_video);
        IntentForResult chooser = started();
        assertEquals(101, chooser.requestCode);
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("video/*", content.getType());
        returnResult(chooser, DocumentsContract.buildDocumentUri(documents, "video:12"));
        assertArrayEquals(new String[]{"12"}, mediaStore.args);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(CLIP));
        assertTrimmingOpened(CLIP);

        // The Downloads root hands out media-store ids as "msf:<id>".
        String downloads = documentsProvider("com.android.providers.downloads.documents");
        click(R.id.cv_choose_video);
        returnResult(started(), DocumentsContract.buildDocumentUri(downloads, "msf:43"));
        assertArrayEquals(new String[]{"43"}, mediaStore.args);
        assertTrimmingOpened(CLIP);
    }

    @Test
    public void videoShotWithSystemCameraOpensTrimmingWithItsPath() {
        startHome(WRITE, Manifest.permission.CAMERA);
        click(R.id.cv_take_camera);
        IntentForResult capture = started();
        assertEquals(102, capture.requestCode);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("gdut.bsx.videoreverser.fileprovider", output.getAuthority());
        // Many capture apps return no intent when they were given the output.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrimmingOpened(outputPath(output));
    }

    @Test
    public void resultWithoutPathShowsFileException() {
        startHome(WRITE, Manifest.permission.CAMERA);
        click(R.id.cv_choose_video);
        returnResult(started(), Uri.parse("content://unknown.provider/video/3"));
        assertEquals(activity.getString(R.string.file_exception), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A Downloads id that is neither a path nor a number nor a media-store id.
        ShadowToast.reset();
        String downloads = documentsProvider("com.android.providers.downloads.documents");
        click(R.id.cv_choose_video);
        returnResult(started(), DocumentsContract.buildDocumentUri(downloads, "odd:7"));
        assertEquals(activity.getString(R.string.file_exception), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storageGrantCarriesOnAndLastingDenialLeadsToSettings() {
        startHome(Manifest.permission.CAMERA);
        answer(103, PackageManager.PERMISSION_DENIED);
        click(R.id.cv_choose_video);
        answer(108, PackageManager.PERMISSION_GRANTED);
        assertEquals(101, started().requestCode);

        // A video shot while storage is missing: the grant for 106 opens trimming with it.
        app.denyPermissions(WRITE);
        click(R.id.cv_take_camera);
        IntentForResult capture = started();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        returnResult(capture, output);
        answer(106, PackageManager.PERMISSION_GRANTED);
        assertTrimmingOpened(outputPath(output));

        // A lasting denial shows the settings dialog; back from settings (104) asks again (103).
        app.denyPermissions(WRITE);
        click(R.id.cv_choose_video);
        answer(108, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.request_permission_explanation), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(104, settings.requestCode);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(103, started().requestCode);
    }

    @Test
    public void cameraGrantOpensCaptureAndLastingDenialKeepsTheCardUsable() {
        startHome(WRITE);
        answer(103, PackageManager.PERMISSION_DENIED);
        click(R.id.cv_take_camera);
        answer(105, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.camera_permission_missing), shadowOf(dialog).getMessage().toString());
        assertTrue(activity.findViewById(R.id.cv_take_camera).isClickable());
        click(R.id.cv_take_camera);
        answer(105, PackageManager.PERMISSION_GRANTED);
        assertEquals(102, started().requestCode);
    }
}
