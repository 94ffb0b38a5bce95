/*
 * Runs the home screen of a video reverser: the user picks a video through a file chooser, records
 * one with the system camera app, or records one in place with a camera preview and MediaRecorder,
 * and each successful path hands the file path to VideoChooserActivity. Recording state is shared
 * by startRecord, startRecording, the touch listener, completeRecord, stopRecord and
 * releaseMediaRecorder through mediaRecorder, isRecording, outputFile and the static Progress
 * counter, which RecordHandler advances every 100 ms. Export progress arrives as sticky
 * ExportEvent posts on EventBus while the activity is started, and drives the FFmpegProgressView
 * in the bottom sheet. Permission and settings flows use request codes 103 to 109, and
 * onRequestPermissionsResult and onActivityResult resume the action tied to each code.
 */
package gdut.bsx.videoreverser.module.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.base.BaseActivity;
import gdut.bsx.videoreverser.bean.ExportEvent;
import gdut.bsx.videoreverser.camera.CameraHelper;
import gdut.bsx.videoreverser.camera.CameraPreviewListener;
import gdut.bsx.videoreverser.camera.CameraPreview_old;
import gdut.bsx.videoreverser.listener.OnResultListener;
import gdut.bsx.videoreverser.module.achievement.AchievementBoxActivity;
import gdut.bsx.videoreverser.module.maker.VideoChooserActivity;
import gdut.bsx.videoreverser.module.setting.AdsActivity;
import gdut.bsx.videoreverser.module.setting.SettingsActivity;
import gdut.bsx.videoreverser.module.share.ShareAchievementActivity;
import gdut.bsx.videoreverser.utils.FFmpegUtils;
import gdut.bsx.videoreverser.utils.FileUtils;
import gdut.bsx.videoreverser.utils.LogUtils;
import gdut.bsx.videoreverser.utils.ScreenUtils;
import gdut.bsx.videoreverser.view.CameraControlButton;
import gdut.bsx.videoreverser.view.CubeLayout;
import gdut.bsx.videoreverser.view.FFmpegProgressView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.yvuo.jtb.Ulfunc;

/**
 * Acts as the HomeView for its presenter, as the toolbar menu listener, and as the
 * OnResultListener of the progress view's action button.
 */
public class HomeActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, OnResultListener, HomeContract.HomeView {

    /**
     * Recording time in ticks of 100 ms: RecordHandler adds one per tick while isRecording, so 25
     * means about 2.5 seconds, the shortest recording the touch listener keeps. It is static, so
     * every instance of this activity shares it; startRecord and releaseMediaRecorder reset it to
     * 0.
     */
    static int Progress = 0;
    /**
     * Assigned only in setPresenter; afterViews calls it, so it must be set by then.
     */
    private HomeContract.HomePresenter presenter;
    /**
     * Vertical centre of cvLine in its parent, written once by observeLayoutCenter;
     * openAchievementBox falls back to half the parent height while it is still 0.
     */
    private int cubeTopOffset = 0;
    /**
     * True only between a successful MediaRecorder.start in startRecording and the next
     * releaseMediaRecorder; completeRecord and stopRecord return at once while it is false.
     */
    private boolean isRecording = false;
    /**
     * File the in-app recorder writes to; completeRecord keeps and scans it, stopRecord deletes
     * it.
     */
    private File outputFile = null;
    private boolean unusedFlag = false;
    /**
     * Path waiting to be opened: onActivityResult stores it when storage permission is missing,
     * and the grant for code 106 opens it through openVideoChooser(null).
     */
    private String videoPath;
    // The file given to the system camera, for a capture app that returns no result intent.
    private Uri cameraFileUri;
    /**
     * Non-null from startRecord until releaseMediaRecorder; a failed prepare releases it again,
     * and that null is how startRecording learns of the failure.
     */
    private MediaRecorder mediaRecorder;
    private long startTime;
    @BindView(R.id.activity_home_content)
    ConstraintLayout clHomeContent;
    @BindView(R.id.ffmpegProgressView)
    FFmpegProgressView ffmpegProgressView;
    @BindView(R.id.split_line)
    View split_line;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rl_top_layout)
    ConstraintLayout rlTopLayout;
    @BindView(R.id.camera_preview_container)
    FrameLayout cameraPreviewContainer;
    @BindView(R.id.cubeLayout)
    CubeLayout cubeLayout;
    @BindView(R.id.line)
    CardView cvLine;
    @BindView(R.id.bottom_sheet)
    ConstraintLayout bottomSheet;
    @BindView(R.id.card_view_top)
    CardView cardViewTop;
    @BindView(R.id.cv_choose_video)
    ConstraintLayout cvChooseVideo;
    @BindView(R.id.cv_take_camera)
    ConstraintLayout cvTakeCamera;
    @BindView(R.id.ll_controller_layout)
    LinearLayout llControllerLayout;
    @BindView(R.id.rl_take_video_layout)
    RelativeLayout rlTakeVideoLayout;
    @BindView(R.id.iv_bottom_sheet_expand)
    ImageView ivBottomSheetExpand;
    @BindView(R.id.parent_layout)
    CoordinatorLayout clParentActivityContent;
    @BindView(R.id.fl_controller_layout)
    FrameLayout flControllerLayout;
    @BindView(R.id.ccb_take_video)
    CameraControlButton cameraControlButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews() {
        setTheme(R.style.AppTheme);
        // The presenter field is filled only in setPresenter, so this object reaches the field
        // only through that call.
        new HomePresenterImpl(this);
    }

    @Override
    protected void initData() {
        // Binds the @BindView fields; every view field above stays null until this runs, so view
        // access in this class has to come after it.
        ButterKnife.bind(this);
        toolbar.inflateMenu(R.menu.home_toolbar_menu);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        toolbar.setOnMenuItemClickListener(this);
        cubeLayout.setClickable(true);

        // The expand icon toggles the sheet: from expanded it collapses, and from any other state,
        // including dragging or settling, it expands.
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        ivBottomSheetExpand.setOnClickListener((view) -> {
            if (BottomSheetBehavior.STATE_EXPANDED == bottomSheetBehavior.getState()) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // The progress view reports its action button back through onDone and onResult.
        ffmpegProgressView.initViews(this);
        ffmpegProgressView.setActionClickListener(this);// notify complete
    }

    @Override
    protected void afterViews() {
        // request the storage and camera permissions that are still missing
        requestMultiplePermissions();
        // Recording starts on a long press; a plain tap only shows the shooting hint.
        cameraControlButton.setOnRecordEndListener(recordEndListener);
        cameraControlButton.setOnClickListener((view) -> {
            showToast(getString(R.string.shoot_notice));
        });
        cameraControlButton.setOnLongClickListener((view) -> {
            // The touch listener that ends or cancels a recording is attached only once audio is
            // granted. Without the permission, code 109 is requested, and a grant there starts
            // nothing, so the user has to long-press again.
            if (hasAudioPermission()) {
                cameraControlButton.setOnTouchListener(touchListener);
                startRecording();
            } else {
                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 109);
            }
            // Returning true consumes the long press so no click follows it.
            return true;
        });
        // observeLayoutCenter records cvLine's centre after the first layout pass, for
        // openAchievementBox.
        observeLayoutCenter(cvLine);
        // Takes a snapshot of the whole window content through the drawing cache and passes it,
        // with cvLine's vertical centre, to the presenter's saveHomeScreen. The local offset
        // computed below is passed on and does not change the cubeTopOffset field.
        final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content).getParent();
        // Enable Drawing Cache
        rootView.setDrawingCacheEnabled(true);
        // Get Drawing Cache Snapshot
        Bitmap bitmap = rootView.getDrawingCache();
        // get position of cvLine
        int cubeTopOffset = (int) cvLine.getY() + cvLine.getHeight() / 2;
        presenter.saveHomeScreen(bitmap, cubeTopOffset);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop. The subscriber is sticky, so on each registration the
        // last sticky ExportEvent is delivered at once and the progress view catches up with an
        // export that moved on while the activity was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Set as the button's record-end listener in afterViews. It resets the button and keeps the
     * recording through completeRecord; when no recorder exists it only logs.
     */
    CameraControlButton.RecordEndListener recordEndListener = new CameraControlButton.RecordEndListener() {
        @Override
        public void onRecordEnd() {
            cameraControlButton.resetProgress();
            if (mediaRecorder == null) {
                LogUtils.logError("onRecordEnd mMediaRecorder is null.");
                return;
            }
            completeRecord();
        }
    };

    /**
     * Prepares, but does not start, a MediaRecorder on camera 0, using the preview held by
     * CameraHelper. It returns early with a toast if there is no preview or camera. On a failed
     * prepare the recorder is released and set to null, which startRecording checks before it
     * calls start.
     */
    private void startRecord() {
        CameraPreview_old cameraPreview_old = CameraHelper.getInstance().getPreview();
        if (cameraPreview_old == null) {
            LogUtils.logError("startRecord cameraPreview_old is null.");
            showToast(getString(R.string.camera_error_notice));
            return;
        }
        Camera camera = CameraHelper.getInstance().openCamera(0);
        if (camera == null) {
            LogUtils.logError("startRecord camera is null.");
            showToast(getString(R.string.camera_error_notice));
            return;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);
        if (cameraInfo == null) {
            showToast(getString(R.string.camera_error_notice));
            return;
        }
        // A recorder left from an earlier run is stopped if it was recording, the camera is locked
        // again, and the recorder is released before a new one is made.
        if (mediaRecorder != null) {
            if (isRecording) {
                mediaRecorder.stop();
                camera.lock();
            }
            releaseMediaRecorder();
        }
        mediaRecorder = new MediaRecorder();
        // The camera has to be unlocked before setCamera so MediaRecorder can use it; each failure
        // path below locks it again.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // The orientation hint is written into the file, so players rotate the video to match the
        // display rotation at recording time.
        int degree = CameraHelper.getDisplayOrientation(cameraInfo, getWindowManager().getDefaultDisplay().getRotation());
        mediaRecorder.setOrientationHint(degree);
        // MediaRecorder needs the sources set before setProfile, and setProfile fills the format,
        // encoders and bitrates that the lines after it then override.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // choose a recording profile
        CamcorderProfile profile = null;
        // 720p is preferred, then 480p; a null profile ends the attempt with the recorder released
        // and the camera locked again.
        if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_720P)) {
            profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_480P)) {
            profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_QVGA)) {
            profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH);
        }
        if (profile == null) {
            releaseMediaRecorder();
            camera.lock();
            showToast(getString(R.string.camera_error_notice));
            return;
        }
        int videoWidth;
        int videoHeight;
        // The size is the preview's chosen camera size when there is one; otherwise the preview
        // view's height and width are used swapped, so a 1080x1920 portrait view records
        // 1920x1080.
        Camera.Size size = cameraPreview_old.getOptimalSize();
        if (size != null) {
            videoWidth = size.width;
            videoHeight = size.height;
        } else {
            videoWidth = cameraPreview_old.getHeight();
            videoHeight = cameraPreview_old.getWidth();
        }
        profile.videoFrameWidth = videoWidth;
        profile.videoFrameHeight = videoHeight;
        // The bitrate is width times height times 2: 1280x720 gives 1,843,200 bit/s. The same
        // value is set again through setVideoEncodingBitRate.
        profile.videoBitRate = videoWidth * 2 * videoHeight;
        mediaRecorder.setProfile(profile);
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoEncodingBitRate(videoHeight * (videoWidth * 2));
        // MediaRecorder stops recording once 20 000 ms have been recorded.
        mediaRecorder.setMaxDuration(20000);
        // set Output file
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
                .format(new Date());
        String outputPath = FileUtils.getOutputFileRootPath() + File.separator + "VEditor_" + timeStamp + ".mp4";
        outputFile = new File(outputPath);
        LogUtils.logError("startMediaRecorder outPutFile.getPath() " + outputFile.getAbsolutePath());
        mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
        // The preview surface and the output file have to be set before prepare.
        mediaRecorder.setPreviewDisplay(cameraPreview_old.getHolder().getSurface());
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException ie) {
            LogUtils.logDebug("mMediaRecorder.prepare Exception");
            ie.printStackTrace();
            releaseMediaRecorder();
            camera.lock();
        } catch (IOException e) {
            LogUtils.logError("IOException preparing MediaRecorder: " + e.getMessage());
            e.printStackTrace();
            releaseMediaRecorder();
            camera.lock();
        }
        // Progress is cleared even when prepare failed; releaseMediaRecorder clears it as well.
        Progress = 0;
    }

    /**
     * Called from the long-press handler after hasAudioPermission, the precondition the annotation
     * marks. It starts the recorder prepared by startRecord, then starts the button's progress and
     * the RecordHandler tick loop. Any failure shows a toast and leaves isRecording false.
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    private void startRecording() {
        try {
            startRecord();
        } catch (Exception ie) {
            showToast(getString(R.string.camera_error));
            ie.printStackTrace();
            return;
        }
        if (mediaRecorder != null) {
            try {
                mediaRecorder.start();
            } catch (Exception e) {
                LogUtils.logError(Log.getStackTraceString(e));
                showToast(getString(R.string.camera_error));
                return;
            }
            cameraControlButton.startProgress(100);
            isRecording = true;
            // Dropping any queued tick before sending the first one keeps a single loop running,
            // so Progress rises by one per 100 ms and no faster.
            recordHandler.removeMessages(0);
            recordHandler.sendMessage(recordHandler.obtainMessage(0));
            showToast(getString(R.string.start_recording));
        } else {
            showToast(getString(R.string.camera_error));
        }
    }

    /**
     * Attached to the record button in the long-press handler. Returning false for the button lets
     * its own touch handling go on as well.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view == cameraControlButton) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        LogUtils.logDebug("CameraControlButton MotionEvent.ACTION_MOVE");
                        if (isRecording) {
                            // Raw coordinates are screen-based, matching the rectangle from
                            // ScreenUtils.getViewRect.
                            float x = event.getRawX();
                            float y = event.getRawY();
                            // moving the finger off the button cancels the recording
                            if (!ScreenUtils.getViewRect(cameraControlButton).contains(x, y)) {
                                // stopRecord deletes the partial file before the cancel toast is
                                // shown.
                                stopRecord();
                                cancelRecording();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils.logDebug("CameraControlButton MotionEvent.ACTION_UP");
                        if (isRecording) {
                            // Below 25 ticks (about 2.5 seconds) the file is discarded with a 'too
                            // short' toast. Lifting the finger after 1.2 seconds leaves Progress
                            // near 12, so stopRecord deletes the file; at 3 seconds Progress is
                            // about 30 and completeRecord keeps it.
                            if (Progress < 25) {
                                showToast(getString(R.string.time_short));
                                stopRecord();
                            } else {
                                completeRecord();
                            }
                        }
                        break;

                }
                return false;
            }
            if (view == cameraPreviewContainer) {
                return true;
            }
            return false;
        }
    };

    /**
     * Ends a recording and keeps it: stops the recorder, locks the camera again, releases the
     * recorder, asks the media scanner to index the file, closes the preview and opens
     * VideoChooserActivity with the file. It does nothing unless a recorder exists and isRecording
     * is true, so a second call after release is ignored.
     */
    private void completeRecord() {
        if (mediaRecorder == null || !isRecording) {
            return;
        }
        try {
            // stop throws a RuntimeException when no valid data was recorded yet, for example
            // right after start; it is caught here and the finally block still releases the
            // recorder.
            mediaRecorder.stop();
            CameraHelper.getInstance().openCamera(0).lock();
        } catch (Exception e) {
            LogUtils.logError("completeRecord Recorder RuntimeException: stop() is called immediately after start()");
        } finally {
            releaseMediaRecorder();
        }
        if (outputFile != null && outputFile.exists()) {
            LogUtils.logDebug("completeRecord save: " + outputFile.getAbsolutePath());
            FileUtils.notifyMediaScan(this, outputFile.getAbsolutePath());
        }
        showToast(getString(R.string.complete_recording));
        hideCameraPreview();
        // outputFile is the path set in startRecord, and it is passed on even when the scan above
        // was skipped.
        openVideoChooser(outputFile.getAbsolutePath());
    }

    /**
     * Ends a recording and throws it away: the same stop, lock and release steps as
     * completeRecord, then the output file is deleted. It is used for too-short recordings, a
     * finger leaving the button, onStop and openSettings, and returns at once when nothing is
     * recording.
     */
    private void stopRecord() {
        if (mediaRecorder == null || !isRecording) {
            return;
        }
        try {
            mediaRecorder.stop();
            CameraHelper.getInstance().openCamera(0).lock();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("stopRecord Recorder RuntimeException: stop() is called immediately after start()");
        } finally {
            releaseMediaRecorder();
        }
        if (outputFile != null && outputFile.exists()) {
            LogUtils.logDebug("stopRecord delete: " + outputFile.getAbsolutePath());
            outputFile.delete();
        }
        LogUtils.logDebug("录制结束，取消保存");
    }

    /**
     * Listeners and the preview surface are detached before reset and release. The flag, the
     * Progress counter, the button and queued ticks are reset even when mediaRecorder is already
     * null, so callers also use it just to reset that state.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setPreviewDisplay(null);
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            LogUtils.logDebug("releaseMediaRecorder");
        }

        isRecording = false;
        Progress = 0;
        cameraControlButton.resetProgress();
        recordHandler.removeMessages(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only shows the toast; the file is removed by stopRecord, which the caller runs first.
     */
    private void cancelRecording() {
        showToast(getString(R.string.cancel_recording));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_like:
                startActivity(new Intent(this, AdsActivity.class));
                break;
            case R.id.action_star:
                navigateToMarket(getPackageName(), "");
                break;
            case R.id.action_about:
                showAboutDialog();
                break;
            case R.id.action_setting:// open settings
                openSettings();
                break;
        }

        return true;
    }

    private void openSettings() {
        // The recorder and preview are released before leaving, so this screen does not keep the
        // camera. A recording in progress is discarded first, as in onStop.
        stopRecord();
        releaseMediaRecorder();
        closeCameraPreview();
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingsIntent);
    }

    /**
     * The dialog has no buttons, so it is left with the back key.
     */
    private void showAboutDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.app_info) +
                        "\n\nVersion: 2.1.0\nUpdate: 2017.11.22")
                .setCancelable(true);
        AlertDialog helpDialog = dialog.create();
        helpDialog.show();
    }

    /**
     * Opens the store details page for pkgName. When marketPackageName is non-empty the intent is
     * limited to that app; if no app can handle it, startActivity throws and the error is only
     * logged.
     */
    public void navigateToMarket(@NonNull String pkgName, String marketPackageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            if (!TextUtils.isEmpty(marketPackageName)) {
                intent.setPackage(marketPackageName);
            }
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError("navigateToMarket: no market app installed");
        }
    }

    @Override
    public void setPresenter(HomeContract.HomePresenter homePresenter) {
        this.presenter = homePresenter;
        getLifecycle().addObserver(homePresenter);
    }

    /**
     * 监听 layout 中心点位置
     *
     * @param view line
     */
    private void observeLayoutCenter(final View view) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This is the centre of the view in its parent's coordinates: with top 400 and
                // bottom 500 the half-height is 50 and the offset is 450.
                int height = ((view.getBottom() - view.getTop()) / 2);
                cubeTopOffset = view.getBottom() - height;
                // The listener removes itself after the first layout, so the offset is computed
                // once; below Jelly Bean only the older method name exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @OnClick({R.id.cv_choose_video, R.id.cv_take_camera, R.id.line, R.id.activity_home_content})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cv_choose_video:// choose video from local storage
                // 查看FFmpeg是否在运行，如果运行则无法选择其他视频进行剪接
                if (FFmpegUtils.isRunning()) {
                    LogUtils.logDebug("HomeActivity open VideoChooserActivity isFFmpegCommandRunning");
                    showToast(getString(R.string.processing));
                    // The bottom sheet is expanded to show the running export's progress instead.
                    expandBottomSheet();
                } else {
                    if (hasStoragePermission()) {
                        chooseVideoFile();
                    } else {
                        // Code 108 opens the chooser once storage is granted.
                        requestStoragePermission(108);
                    }
                }
                break;
            case R.id.cv_take_camera:// take camera
                // Disabled to stop a second tap from opening the camera twice. It is enabled again
                // in openSystemCamera after launching the capture intent, in hideCameraPreview, or
                // when a camera denial ends in the permission dialog.
                cvTakeCamera.setClickable(false);
                if (hasCameraPermission()) {
                    openCamera();
                } else {
                    // Code 105; onRequestPermissionsResult opens the camera on a grant.
                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.CAMERA}, 105);
                }
                break;
            case R.id.line:
                if (hasStoragePermission()) {
                    openAchievementBox();
                } else {
                    // Code 107 opens the achievement box after a grant.
                    requestStoragePermission(107);
                }
                break;
        }
    }

    /**
     * Releases the recorder and preview first, then starts AchievementBoxActivity from a post on
     * the decor view, so it runs after the current message and any pending layout. If the global
     * layout listener has not set cubeTopOffset yet, half the parent layout's height is used.
     */
    private void openAchievementBox() {
        releaseMediaRecorder();
        closeCameraPreview();
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (cubeTopOffset <= 0) {
                    cubeTopOffset = clParentActivityContent.getHeight() / 2;
                }
                Intent achievementIntent = new Intent(HomeActivity.this, AchievementBoxActivity.class);
                startActivity(achievementIntent);
            }
        });
    }

    /**
     * Acts only when CameraHelper still holds a preview: it releases it, empties the container,
     * plays the cube back out and slides the two cards back into place. Without a preview nothing
     * changes, so a second call does nothing.
     */
    private void closeCameraPreview() {
        CameraPreview_old cameraPreview_old = CameraHelper.getInstance().getPreview();
        if (cameraPreview_old != null) {
            CameraHelper.getInstance().releasePreview();
            cameraPreviewContainer.removeAllViews();
            hideCameraPreview();
            closeTakeVideoController(null);
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; it stands for all storage access in this class.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ==  PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The 'switchUseSystemCamera' setting defaults to true, so the system camera app is used
     * unless the setting is stored as false. The in-app path opens camera 0, builds a preview
     * through CameraHelper and plays the cube animation; the recording controls appear later, from
     * the preview's onCreated callback.
     */
    private void openCamera() {
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean isSystemCamera = settings.getBoolean("switchUseSystemCamera", true);
        if (isSystemCamera) {// open system camera
            openSystemCamera();
        } else {// open custom camera
            cameraPreviewContainer.setVisibility(View.VISIBLE);
            CameraHelper cameraHelper = CameraHelper.getInstance();
            final Camera camera = cameraHelper.openCamera(0);
            // On failure the container is hidden and the take-video card enabled again, so the
            // user can retry.
            if (camera == null) {// failed to prepare camera
                cameraPreviewContainer.setVisibility(View.GONE);
                cvTakeCamera.setClickable(true);
                showToast(getString(R.string.camera_error_notice));
                return;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            if (info == null) {// failed to prepare camera
                showToast(getString(R.string.camera_error_notice));
                return;
            }
            CameraPreview_old cameraPreview_old = cameraHelper.createPreview(this, camera, info, getWindowManager().getDefaultDisplay().getRotation());
            // The listener is set right after creation, so the preview's created, changed and
            // destroyed events reach cameraPreviewListener.
            cameraPreview_old.setOnCameraPreviewListener(cameraPreviewListener);
            animateCubeIn();
        }
    }

    /**
     * onCreated slides the choose and take cards out and shows the record button; onDestroyed
     * slides them back and releases the preview and any recorder.
     */
    CameraPreviewListener cameraPreviewListener = new CameraPreviewListener() {
        @Override
        public void onCreated() {
            LogUtils.logDebug("OnCameraPreviewListener onCreated");
            openTakeVideoController(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    cameraControlButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The card row is hidden once the slide ends.
                    llControllerLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        @Override
        public void onChanged(int width, int height) {
            LogUtils.logDebug("OnCameraPreviewListener onChanged");
            // no actions.
        }

        @Override
        public void onDestroyed() {
            LogUtils.logDebug("OnCameraPreviewListener onDestroyed");
            closeTakeVideoController(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    llControllerLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            CameraHelper.getInstance().releasePreview();
            // Releasing the recorder here also resets isRecording, Progress and the button when
            // the preview goes away mid-recording.
            if (mediaRecorder != null) {
                releaseMediaRecorder();
            }
        }
    };

    /**
     * The preview view is added as the cube animation starts; when it ends, cvLine and the toolbar
     * are disabled until animateCubeOut enables them again.
     */
    private void animateCubeIn() {
        cubeLayout.animateForward(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                CameraPreview_old cameraPreview_old = CameraHelper.getInstance().getPreview();
                if (cameraPreview_old != null) {
                    cameraPreviewContainer.addView(cameraPreview_old, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cvLine.setEnabled(false);
                toolbar.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Launches the system video capture app with an output URI from FileUtils.getFileUri and
     * stores that URI in cameraFileUri for the result. The file name is VideoReverser_ plus the
     * seconds since the epoch; an existing file with that name is deleted first, so the capture
     * writes a new one. Request code 102 is handled in onActivityResult.
     */
    private void openSystemCamera() {
        String rootPath = FileUtils.getOutputFileRootPath();
        String fileName = "VideoReverser_" + System.currentTimeMillis() / 1000 + ".mp4";
        File videoFile = new File(rootPath, fileName);

        if (videoFile.exists()) {
            videoFile.delete();
        }

        Uri fileUri = FileUtils.getFileUri(this, videoFile);
        if (fileUri == null) {
            showToast(getString(R.string.file_exception));
        } else {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            takeVideoIntent.addCategory(Intent.CATEGORY_DEFAULT);
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // The grant flags let the capture app write to the content URI passed as EXTRA_OUTPUT.
            takeVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takeVideoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            cameraFileUri = fileUri;
            startActivityForResult(takeVideoIntent, 102);
            // The take-video card is enabled again as soon as the capture app is launched.
            cvTakeCamera.setClickable(true);
        }
    }

    /**
     * Hides the preview container, plays the cube backward and enables the take-video card again.
     */
    private void hideCameraPreview() {
        cameraPreviewContainer.setVisibility(View.GONE);
        animateCubeOut();
        cvTakeCamera.setClickable(true);
    }

    /**
     * At the start the record button is hidden and cvLine and the toolbar are enabled; the preview
     * view is removed from the container only when the animation ends.
     */
    private void animateCubeOut() {
        cubeLayout.animateBackward(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cameraControlButton.setVisibility(View.GONE);
                cvLine.setEnabled(true);
                toolbar.setEnabled(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CameraPreview_old cameraPreview_old = CameraHelper.getInstance().getPreview();
                if (cameraPreview_old != null) {
                    cameraPreviewContainer.removeView(cameraPreview_old);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        stopRecord();
        closeCameraPreview();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        releaseMediaRecorder();
        closeCameraPreview();
    }

    /**
     * Slides cvChooseVideo left and cvTakeCamera right, each by its own width, together over 400
     * ms; with 300 px cards they end at -300 and +300. The listener is attached to the left
     * animator only, so its callbacks fire once for the pair.
     */
    private void openTakeVideoController(Animator.AnimatorListener animatorListener) {
        if (llControllerLayout.getVisibility() != View.VISIBLE) {
            llControllerLayout.setVisibility(View.VISIBLE);
        }
        rlTakeVideoLayout.setVisibility(View.VISIBLE);
        int leftWidth = cvChooseVideo.getWidth();
        int rightWidth = cvTakeCamera.getWidth();
        LogUtils.logDebug("openTakeVideoController leftWidth " + leftWidth + " rightWidth " + rightWidth);
        ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(cvChooseVideo, "translationX", 0, -leftWidth);
        ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(cvTakeCamera, "translationX", 0, rightWidth);
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = animatorSet.play(leftAnimator);
        builder.with(rightAnimator);
        animatorSet.setDuration(400);
        leftAnimator.addListener(animatorListener);
        animatorSet.start();
    }

    /**
     * One handler per activity, holding the activity weakly, drives the Progress ticks.
     */
    RecordHandler recordHandler = new RecordHandler(this);

    /**
     * The reverse of openTakeVideoController: both cards return from their off-screen offsets to
     * 0. A null listener is allowed, as closeCameraPreview passes.
     */
    private void closeTakeVideoController(Animator.AnimatorListener animatorListener) {
        if (llControllerLayout.getVisibility() != View.VISIBLE) {
            llControllerLayout.setVisibility(View.VISIBLE);
        }
        rlTakeVideoLayout.setVisibility(View.VISIBLE);
        int leftWidth = cvChooseVideo.getWidth();
        int rightWidth = cvTakeCamera.getWidth();
        LogUtils.logDebug("closeTakeVideoController leftWidth " + leftWidth + " rightWidth " + rightWidth);
        ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(cvChooseVideo, "translationX", -leftWidth, 0);
        ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(cvTakeCamera, "translationX", rightWidth, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = animatorSet.play(leftAnimator);
        builder.with(rightAnimator);
        animatorSet.setDuration(400);
        if (animatorListener != null) {
            leftAnimator.addListener(animatorListener);
        }
        animatorSet.start();
    }

    /**
     * choose a video file
     */
    private void chooseVideoFile() {
        releaseMediaRecorder();
        closeCameraPreview();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), 101);
            // No transition animation is played for the chooser.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.please_install_filemanager),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 (file chooser) and 102 (system camera) both return a content URI in data and share
        // this path; a camera that returns no data wrote to cameraFileUri. 104 is the return from
        // app settings and checks permissions again.
        switch (requestCode) {
            case 101:
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    // The result is handled later, in a message posted on the BaseActivity
                    // handler.
                    getHandler().post(() -> {
                        // A capture app that returns no data URI wrote to the EXTRA_OUTPUT file,
                        // so cameraFileUri is used; in every other case the returned URI is read.
                        Uri uri = requestCode == 102 && (data == null || data.getData() == null) ? cameraFileUri : data.getData();
                        // An empty path from FileUtils.getFilePath ends with a file_exception
                        // toast.
                        String filePath = FileUtils.getFilePath(HomeActivity.this, uri);
                        if (!TextUtils.isEmpty(filePath)) {
                            FileUtils.notifyMediaScan(HomeActivity.this, filePath);
                            if (hasStoragePermission()) {
                                openVideoChooser(filePath);
                            } else {
                                // The path is kept so that the grant for code 106 can open it.
                                videoPath = filePath;
                                requestStoragePermission(106);
                            }
                        } else {
                            showToast(getString(R.string.file_exception));
                        }
                    });
                }
                break;
            case 104:
                requestMultiplePermissions();
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A non-empty argument replaces videoPath; null reuses the stored path, as the code 106 grant
     * does. With no path at all, the storage settings dialog is shown. The path goes to
     * VideoChooserActivity inside a Bundle extra 'VideoInfo' under the key 'VideoPath'.
     */
    private void openVideoChooser(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            videoPath = filePath;
        }
        if (TextUtils.isEmpty(videoPath)) {
            showStoragePermissionDialog();
        } else {
            LogUtils.logDebug("File Path: " + videoPath);
            Intent chooserIntent = new Intent(this, VideoChooserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("VideoPath", videoPath);
            chooserIntent.putExtra("VideoInfo", bundle);
            startActivity(chooserIntent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Requests all missing storage and camera permissions in one go.
     */
    private void requestMultiplePermissions() {
        int hasWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasCameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Build the list of permissions the app wants
        List<String> permissions = new ArrayList<>();
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        // Check the list
        LogUtils.logError("requestMultiplePermissions " + permissions.toString());
        if (!permissions.isEmpty()) {
            // Code 103 is used at startup, again when onActivityResult sees code 104 on the return
            // from settings, and from the storage rationale dialog.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 103);
        }
    }

    /**
     * Requests the storage permission if it is missing.
     *
     * @param code the request code
     */
    private void requestStoragePermission(int code) {
        int hasWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Build the list of permissions the app wants
        List<String> permissions = new ArrayList<>();
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Check the list
        LogUtils.logError("requestStoragePermission " + permissions.toString());
        // When storage is already granted no request is sent, so the follow-up for the code never
        // runs; callers check hasStoragePermission first.
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 108:
                if (checkPermissionsGranted(permissions, grantResults)) {
                    chooseVideoFile();
                }
                break;
            case 105:
                // A camera denial with rationale asks again at once; a denial without rationale,
                // after 'don't ask again', enables the card and explains instead. An empty result
                // array goes to the else branch and opens the camera.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.CAMERA}, 105);
                    } else {
                        cvTakeCamera.setClickable(true);
                        showCameraPermissionDialog();
                    }
                } else {
                    openCamera();
                }
                break;
            case 109:
                // A grant only updates the permission; recording starts on the next long press.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 109);
                    } else {
                        showRecordPermissionDialog();
                    }
                }
                break;
            case 106:
                if (checkPermissionsGranted(permissions, grantResults)) {
                    openVideoChooser(null);
                }
                break;
            case 107:
                if (checkPermissionsGranted(permissions, grantResults)) {
                    openAchievementBox();
                }
                break;
        }
    }

    private void showRecordPermissionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.record_permission_missing)
                .setPositiveButton(R.string.request_permission_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Check if the storage permission has been granted; if it was denied, the denial is handled.
     *
     * @param permissions  the permissions.
     * @param grantResults the grant results
     */
    private boolean checkPermissionsGranted(String[] permissions, int[] grantResults) {
        boolean result = false;
        // Only the first result is read, and it counts only when it is WRITE_EXTERNAL_STORAGE. An
        // empty array, as after a cancelled request, or any other first permission returns true,
        // so the caller goes ahead.
        if (grantResults.length > 0 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                handleStorageDenied();
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * We were not granted the storage permission, so explain why it is needed
     */
    private void handleStorageDenied() {
        // shouldShowRequestPermissionRationale is false after 'don't ask again', so that case goes
        // to the dialog that leads to app settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showStoragePermissionRationale();
        } else {
            showStoragePermissionDialog();
        }
    }

    /**
     * Only informs: its button just dismisses the dialog, and no request follows.
     */
    private void showCameraPermissionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.camera_permission_missing)
                .setPositiveButton(R.string.request_permission_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Show a styled rationale dialog that explains why the storage permission is necessary
     */
    private void showStoragePermissionRationale() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.request_storage_permission);
        alertDialogBuilder.setMessage(R.string.request_permission_tip);
        alertDialogBuilder.setNegativeButton(R.string.request_permission_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indefinite snackbar stays until its action is tapped, which dismisses it;
                // the action does nothing else.
                Snackbar.make(clParentActivityContent, R.string.miss_storage_permission,
                        Snackbar.LENGTH_INDEFINITE).setAction(R.string.miss_permission_know,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.request_permission_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks again under code 103, which onRequestPermissionsResult has no case for, so
                // a grant triggers no follow-up action.
                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
            }
        });
        // Not cancelable, so the user has to choose one of the two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Show a styled dialog that explains why the storage permission is necessary and leads to the app settings.
     */
    private void showStoragePermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.request_storage_permission);
        alertDialogBuilder.setMessage(R.string.request_permission_explanation);
        alertDialogBuilder.setNegativeButton(R.string.request_permission_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Snackbar.make(clParentActivityContent, R.string.miss_storage_permission,
                        Snackbar.LENGTH_INDEFINITE).setAction(R.string.miss_permission_know,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
            }
        });
        // The positive button opens app settings, where a permanently denied permission can be
        // turned back on.
        alertDialogBuilder.setPositiveButton(R.string.request_permission_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Open the app settings on the device so the user can allow the permission
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            // Request code 104 makes onActivityResult run requestMultiplePermissions again when the
            // user comes back from settings.
            startActivityForResult(intent, 104);
        } catch (Exception e) {
            LogUtils.logError("startAppSettings " + e.toString());
        }
    }

    /**
     * Sticky and on the main thread, so it can update views directly. A code of 100 or more means
     * the export finished: an empty path resets the view to idle, and otherwise the complete state
     * shows the file. Below 100, for example 42, the value is shown as the percent along with the
     * event's progress text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ExportEvent exportEvent) {
        LogUtils.logDebug("HomeActivity onMessageEvent " + exportEvent.toString());
        int progressPercent = exportEvent.getCode();
        if (progressPercent >= 100) {// 完成形式
            String path = exportEvent.getPath();
            if (TextUtils.isEmpty(path)) {
                notifyConversionEnd();
            } else {
                notifyConversionComplete(path, exportEvent.getFileType());
            }
        } else {// 运行中
            updateProgress(progressPercent, exportEvent.getProgressInfo());
        }
    }

    private void updateProgress(int progressPercent, String processInfo) {
        updateProgressPercent(progressPercent);
        updateProgressMessage(processInfo);
    }

    /**
     * update progress percent
     *
     * @param progressPercent as current progress in {@link HomeActivity#updateProgress(int, String)}
     */
    private void updateProgressPercent(int progressPercent) {
        ffmpegProgressView.updateProgress(progressPercent);
    }

    /**
     * update progress message
     *
     * @param processInfo as current progress info in {@link HomeActivity#updateProgress(int, String)}
     */
    private void updateProgressMessage(String processInfo) {
        ffmpegProgressView.setProcessInfo(processInfo);
    }

    /**
     * 转换完成时的回调函数
     *
     * @param filePath the exported file path
     * @param fileType the exported file type
     */
    private void notifyConversionComplete(String filePath, String fileType) {
        LogUtils.logDebug("notifyFFmpegExecuteComplete path=" + filePath + " type=" + fileType);
        ffmpegProgressView.showComplete(filePath, fileType);
    }

    /**
     * 转换结束时的回调函数
     */
    private void notifyConversionEnd() {
        LogUtils.logDebug("notifyFFmpegExecuteEnd ");
        ffmpegProgressView.showIdleState();
    }

    /**
     * Handler for the recording tick loop. Each message 0 pushes Progress to the button and, while
     * isRecording, adds one and schedules the next message in 100 ms, so ten ticks make about one
     * second. The loop ends when isRecording turns false or releaseMediaRecorder removes queued
     * messages, and nothing happens once the weakly held activity is gone.
     */
    class RecordHandler extends Handler {
        WeakReference<Activity> activityWeakReference;

        RecordHandler(Activity activity) {
            activityWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityWeakReference.get();
            if (activity != null) {
                LogUtils.logError("RecordHandler Progress " + Progress);
                switch (msg.what) {
                    case 0:
                        cameraControlButton.setProgress(Progress);
                        if (isRecording) {
                            Progress++;
                            sendMessageDelayed(obtainMessage(0), 100);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onDone() {
        collapseBottomSheet();
    }

    @Override
    public void onResult(String path, String fileType) {
        openSuccessActivity(path, fileType);
        ffmpegProgressView.showIdleState();
    }

    private void collapseBottomSheet() {
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void expandBottomSheet() {
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Passes the path and type as the 'filePath' and 'type' extras.
     */
    void openSuccessActivity(String path, String fileType) {
        // navigate to share achievement activity
        LogUtils.logDebug("HomeActivity openSuccessActivity filePath=" + path + " type=" + fileType);
        Intent intent = new Intent(this, ShareAchievementActivity.class);
        intent.putExtra("filePath", path);
        intent.putExtra("type", fileType);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Ulfunc.attach receives the base context right after super has attached it.
        Ulfunc.attach(newBase);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 捕捉返回按键事件
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                Ulfunc.onBackKey(getApplicationContext(), this, 6);
            }
        }
        return true;
    }
}
