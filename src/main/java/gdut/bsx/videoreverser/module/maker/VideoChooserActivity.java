/*
 * Lets the user preview a video, pick a range on a timeline, and then pass either the original
 * file or an FFmpeg-cut copy to ReverseVideoActivity. onCreate reads the path from the "VideoInfo"
 * bundle and defers setupVideo, which wires up the player, the cover image and the timeline. Seeks
 * never start playback themselves: the seek-complete listener starts it and restarts
 * progressUpdater, which pauses at the right handle. On confirm, the range is turned into seconds,
 * fixInvalidPath runs on an io thread, and one of four FFmpeg routes is chosen. Each route drives
 * the progress dialog and ends by opening the reverse screen. Shared state includes videoPath
 * (which may be swapped for a copy), outFilePath, tempFilePath and pausePosition.
 */
package gdut.bsx.videoreverser.module.maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import gdut.bsx.videoreverser.CoreApp;
import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.utils.AnimationUtils;
import gdut.bsx.videoreverser.utils.FFmpegUtils;
import gdut.bsx.videoreverser.utils.FileUtils;
import gdut.bsx.videoreverser.utils.LogUtils;
import gdut.bsx.videoreverser.utils.SystemUtils;
import gdut.bsx.videoreverser.view.AVideoView;
import gdut.bsx.videoreverser.view.LoadingDialog;
import gdut.bsx.videoreverser.view.ProgressInfoDialog;
import gdut.bsx.videoreverser.view.VideoTimelineView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoChooserActivity extends AppCompatActivity {

    /**
     * The view fields below are filled in by the generated binding when ButterKnife.bind runs in
     * onCreate, and they are set to null again by unbind.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.av_videoView)
    AVideoView avVideoView;
    @BindView(R.id.iv_media_controller)
    ImageView ivMediaController;
    @BindView(R.id.ll_preview_video)
    RelativeLayout llPreviewVideo;
    @BindView(R.id.video_timeline)
    VideoTimelineView videoTimeline;
    @BindView(R.id.iv_ok)
    ImageView ivOk;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;

    /**
     * fixInvalidPath may replace this with the path of a temp copy, and every FFmpeg command is
     * built from the current value.
     */
    private String videoPath;//原始视频文件的路径信息
    /**
     * Set only by addKeyFrameAndCutVideo; onDestroy deletes the file if this is non-empty.
     */
    private String tempFilePath;//临时文件路径
    /**
     * Created only after the bundle check passes, so it stays null when the bundle is missing;
     * setupVideo and progressUpdater depend on it.
     */
    private SafeHandler handler;
    /**
     * Written by generateOutFilePath or executeClipAndConvertVideo and read later by the onSuccess
     * callbacks, so it must be set before a command runs.
     */
    private String outFilePath;//剪切文件路径
    private Dialog loadingDialog;
    /**
     * Milliseconds saved on pause. When it is above 0, a play click seeks here instead of to the
     * left handle. It is reset to 0 on completion and when playback reaches the right handle.
     */
    private int pausePosition = 0;
    /**
     * Time of the last click that only showed the pause icon; a second click within 2000 ms of it
     * pauses playback. It goes back to 0 after pausing.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chooser);
        // Loaded here, before any FFmpegUtils.execute call further down the flow.
        FFmpegUtils.loadBinary();
        ButterKnife.bind(this);
        // setNavigationBarColor exists only from Lollipop on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // If the bundle or the path is missing, the method returns early and no video is ever set
        // up on this screen.
        Bundle bundle = getIntent().getBundleExtra("VideoInfo");
        if (bundle == null) {
            LogUtils.logError("VideoInfo is null.");
            return;
        }
        videoPath = bundle.getString("VideoPath");
        handler = new SafeHandler(VideoChooserActivity.this);
        if (TextUtils.isEmpty(videoPath)) {
            LogUtils.logError("videoPath is empty.");
            return;
        }
        // Runs setupVideo on the main thread after the decor view's pending work, instead of
        // inside onCreate; handler.post queues it for one more turn of the looper.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupVideo();
                    }
                });
            }
        });
    }

    /**
     * Configures the player, the cover, the listeners and the timeline, then starts playback from
     * 0.
     */
    private void setupVideo() {
        //本地文件播放
        avVideoView.setVideoPath(videoPath);

        //封面图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        // The thumbnail can be null, for example for an unreadable file; in that case the
        // controller keeps only the play icon.
        if (bitmap != null) {
            BitmapDrawable bitMapDrawable = new BitmapDrawable(getResources(), bitmap);
            // setBackground was added in Jelly Bean; older versions use the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ivMediaController.setBackground(bitMapDrawable);
            } else {
                ivMediaController.setBackgroundDrawable(bitMapDrawable);
            }
        }

        ivMediaController.setImageResource(R.mipmap.play);//播放封面

        avVideoView.setDependentView(ivMediaController);//拥有依赖关系的视图
        avVideoView.setVideoListener(new AVideoView.VideoListener() {
            @Override
            public void onStart() {
                // Once playback starts, the thumbnail background is dropped so it no longer covers
                // the video, and the pause icon fades out over 1000 ms.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    ivMediaController.setBackground(null);
                } else {
                    ivMediaController.setBackgroundDrawable(null);
                }
                if (ivMediaController.getVisibility() != View.VISIBLE) {
                    ivMediaController.setVisibility(View.VISIBLE);
                }
                ivMediaController.setImageResource(R.mipmap.pause);
                AnimationUtils.animateVisibility(ivMediaController, AnimationUtils.AnimationState.STATE_HIDDEN, 1000);
            }

            @Override
            public void onSeek(final long position) {
                LogUtils.logDebug("onSeekTo");
            }

            @Override
            public void onPause() {
                // Saved so that the next play click resumes here by seeking, which in turn starts
                // playback through onSeekComplete.
                pausePosition = avVideoView.getCurrentPosition();
                if (ivMediaController.getVisibility() != View.VISIBLE) {
                    ivMediaController.setVisibility(View.VISIBLE);
                }
                ivMediaController.setImageResource(R.mipmap.play);
            }
        });

        avVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtils.logDebug("onPrepared");
                // Every completed seek, whether from a timeline drag or a play click, starts
                // playback here. Removing pending callbacks first keeps only one progressUpdater
                // loop alive.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        LogUtils.logDebug("onSeekComplete");
                        avVideoView.start();
                        handler.removeCallbacks(progressUpdater);
                        handler.post(progressUpdater);
                    }
                });
            }
        });

        avVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.logDebug("onCompletion");
                // Reset so that the next play click starts from the left handle.
                pausePosition = 0;
                if (ivMediaController.getVisibility() != View.VISIBLE) {
                    ivMediaController.setVisibility(View.VISIBLE);
                }
                ivMediaController.setImageResource(R.mipmap.replay);
            }
        });
        videoTimeline.clearFrames();
        videoTimeline.setVideoPath(videoPath);
        videoTimeline.setOnProgressChangeListener(new VideoTimelineView.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(boolean isDrop, final long position) {
                if (avVideoView.isPlaying()) {
                    avVideoView.pause();
                }
                avVideoView.seekTo((int) position);
            }
        });
        //播放
        avVideoView.start();
    }

    //播放起点和终点间播放
    Runnable progressUpdater = new Runnable() {
        // Polls every 50 ms while playing: it moves the timeline marker and pauses at the right
        // handle. Example: with a duration of 40000 ms and right progress 0.75, the end is 30000
        // ms, so at 30010 the video pauses and pausePosition returns to 0.
        @Override
        public void run() {
            // Stops the loop once the weakly held activity has been collected.
            if (handler.activityRef.get() == null) {
                handler.removeCallbacks(progressUpdater);
                return;
            }
            int currentPosition = avVideoView.getCurrentPosition();
            int endPosition = (int) (videoTimeline.getRightProgress() * avVideoView.getDuration());
            if (currentPosition >= endPosition) {
                avVideoView.pause();
                pausePosition = 0;
                handler.removeCallbacks(progressUpdater);
            } else {
                videoTimeline.updatePlayPosition(currentPosition);
                handler.postDelayed(progressUpdater, 50);
            }
        }
    };


    @OnClick({R.id.av_videoView, R.id.iv_media_controller, R.id.ll_preview_video, R.id.iv_ok, R.id.iv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.av_videoView:
            case R.id.iv_media_controller:
            case R.id.ll_preview_video:
                if (avVideoView.isPlaying()) {
                    LogUtils.logDebug("onViewClicked isPlaying true");
                    long nowTime = System.currentTimeMillis();
                    long timeInterval = nowTime - lastClickTime;
                    // Pauses if the icon is already visible or the previous icon-showing click was
                    // at most 2000 ms ago. Otherwise it shows the pause icon for 2000 ms. Example:
                    // a click at 10000 shows the icon, and a click at 11500 (1500 ≤ 2000) pauses.
                    if (ivMediaController.getVisibility() == View.VISIBLE || timeInterval <= 2000) {
                        view.clearAnimation();
                        avVideoView.pause();
                        lastClickTime = 0;
                    } else {
                        lastClickTime = nowTime;
                        ivMediaController.setImageResource(R.mipmap.pause);
                        ivMediaController.setVisibility(View.VISIBLE);
                        AnimationUtils.animateVisibility(ivMediaController, AnimationUtils.AnimationState.STATE_HIDDEN, 2000);
                    }
                } else {
                    LogUtils.logDebug("onViewClicked isPlaying false");
                    // Resumes by seeking, and onSeekComplete then starts playback.
                    if (pausePosition > 0) {
                        avVideoView.seekTo(pausePosition);
                    } else {
                        // Example: with a duration of 40000 ms and left progress 0.25, the start
                        // is 10000 ms.
                        int startPosition = (int) (videoTimeline.getLeftProgress() * avVideoView.getDuration());
                        if (startPosition > 0) {
                            avVideoView.seekTo(startPosition);
                        } else {
                            // With no seek there is no seek-complete callback, so playback and the
                            // updater are started directly.
                            avVideoView.start();
                            handler.removeCallbacks(progressUpdater);
                            handler.post(progressUpdater);
                        }
                    }
                }
                break;
            case R.id.iv_ok:
                showLoadingDialog();
                // Disabled to block repeated submits; only the too-short branch and the FFmpeg
                // onFailure callbacks enable it again.
                ivOk.setEnabled(false);
                // Both values are in seconds. Example: 40000 ms with left 0.25 and right 0.75
                // gives startTime 10.0 and duration 30.0 − 10.0 = 20.0.
                float startTime = (avVideoView.getDuration() * videoTimeline.getLeftProgress()) / 1000;
                float duration = (avVideoView.getDuration() * videoTimeline.getRightProgress()) / 1000 - startTime;
                if (TextUtils.isEmpty(videoPath)) {
                    LogUtils.logError("cmdVideo videoPath is empty");
                    dismissLoadingDialog();
                    showToast(getString(R.string.file_exception));
                    return;
                }
                File mFile = new File(videoPath);
                if (!mFile.exists()) {
                    LogUtils.logError("cmdVideo video file not exists.");
                    dismissLoadingDialog();
                    showToast(getString(R.string.file_exception));
                    return;
                }
                // A range of 1 second or less is rejected.
                if (duration <= 1) {////裁剪的时间长度小于1，toast提示，
                    Toast.makeText(this, getString(R.string.intercept_time_short), Toast.LENGTH_SHORT).show();
                    dismissLoadingDialog();
                    ivOk.setEnabled(true);
                } else if (videoTimeline.getLeftProgress() <= 0 && videoTimeline.getRightProgress() >= 1) {//裁剪的时间就是原始的时间，直接传给反向界面处理
                    LogUtils.logDebug("不需要剪切视频");
                    dismissLoadingDialog();
                    openReverseActivity(videoPath);
                } else {
                    // The output path is generated here on the main thread;
                    // executeClipAndConvertVideo overwrites it with its own.
                    generateOutFilePath();
                    Observable.just(1)
                            .map(integer -> {
                                // This may replace videoPath with a copied path, so it must run
                                // before the commands are built, on the io thread since it copies
                                // the file. mFile still refers to the original file.
                                fixInvalidPath();
                                return integer;
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> {
                                // Chooses the route. A non-mp4 file is re-encoded. A small file
                                // under 60 s is stream-copied with -ss after -i. On a low-memory
                                // device the file is stream-copied with -ss before -i. Anything
                                // else gets keyframes added and is then cut.
                                if (!FileUtils.isMp4File(mFile)) {
                                    LogUtils.logDebug("处理的不是 mp4 文件，直接先转码再剪切");
                                    showToast(getString(R.string.not_mp4_need_convert));
                                    executeClipAndConvertVideo(videoPath, FileUtils.getOutputFileRootPath(), startTime, duration);
                                } else if (!SystemUtils.isLargeVideoFile(mFile) && avVideoView.getDuration() < 60 * 1000) {
                                    fastClipVideoSeekAfterInput(videoPath, startTime, duration);
                                } else if (SystemUtils.isLowMemoryDevice(CoreApp.getContext())) {
                                    fastClipVideoSeekBeforeInput(videoPath, startTime, duration);
                                } else {
                                    addKeyFrameAndCutVideo(videoPath, startTime, duration);
                                }
                            }, e -> {
                                // Errors thrown on the io thread, such as a failed copy in
                                // fixInvalidPath, are delivered here on the main thread.
                                LogUtils.logError(Log.getStackTraceString(e));
                                dismissLoadingDialog();
                                showToast(getString(R.string.file_exception));
                            });
                }
                break;
            case R.id.iv_cancel:
                finish();
                break;
        }
    }

    /**
     * 视频需要转码才能剪切
     */
    private void executeClipAndConvertVideo(String videoPath, String outputFileRootPath, float startTime, float duration) {
        // Writes a timestamped mp4 in outputFileRootPath and replaces outFilePath with it. The
        // video is re-encoded with libx264 and the audio is copied.
        LogUtils.logDebug("executeClipAndConvertVideo videoPath：" + videoPath);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String fileName = sdf.format(new Date());
        outFilePath = outputFileRootPath + File.separator + "VEditor_" + fileName + ".mp4";
        LogUtils.logDebug("executeClipAndConvertVideo outFilePath：" + outFilePath);

        String ffmpegCommand = "-ss " + startTime
                + " -t " + duration
                + " -i " + videoPath
                + " -vcodec libx264"
                + " -preset superfast"
                + " -acodec copy"
                + " -f mp4 " + outFilePath;
        LogUtils.logDebug("executeClipAndConvertVideo Command：" + ffmpegCommand);
        // The command is split on single whitespace characters, so a path containing a space would
        // become several arguments; fixInvalidPath copies such inputs beforehand.
        FFmpegUtils.execute(ffmpegCommand.split("\\s"), new FFmpegUtils.FFmpegCallback() {
            @Override
            public void onStart() {
                dismissLoadingDialog();
                showProgressDialog();
            }

            @Override
            public void onProgress(String message) {
                // Progress is relative to the cut's duration. Example: 15000 ms of a 60 s cut
                // gives 25.
                int time = Integer.parseInt(message);
                double rate = 1.0d * time / (duration * 1000) * 100;
                int progressRate = (int) rate;
                updateProgress(progressRate);
            }

            @Override
            public void onFailure(String message) {
                LogUtils.logError(message);
                showToast(getString(R.string.file_exception));
                ivOk.setEnabled(true);
            }

            @Override
            public void onSuccess() {
                openReverseActivity(outFilePath);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
                LogUtils.logDebug("executeClipAndConvertVideo Command onEnd");
            }
        });
    }

    /**
     * -ss 开始时间（秒）；
     * <p>
     * -t 时长（秒）；
     * <p>
     * -i 输入，后面是空格，紧跟着就是输入视频文件；
     * <p>
     * -vcodec copy 和 -acodec copy 表示所要使用的视频和音频的编码格式，这里指定为copy表示原样拷贝；
     * <p>
     * 这里 -ss 放在 -i 之前。
     */
    //执行快速视频裁剪指令
    private void fastClipVideoSeekBeforeInput(String newVideoPath, float startTime, float duration) {
        // Writes to outFilePath, overwriting it because of -y. It is also the second stage of
        // addKeyFrameAndCutVideo, where the input is tempFilePath.
        LogUtils.logDebug("executeFastClipVideo videoPath：" + newVideoPath + " startTime：" + startTime + " duration: " + duration);
        String commandStr = "-y -ss " + startTime + " -t " + duration + " -i " + newVideoPath
                + " -vcodec copy -acodec copy " + outFilePath;
        runFFmpegCut(commandStr, duration);
    }

    //执行快速视频裁剪指令，-ss 放在 -i 之后
    private void fastClipVideoSeekAfterInput(String newVideoPath, float startTime, float duration) {
        // Used only for small files shorter than 60 s; here -ss is an output option applied after
        // the input has been opened.
        LogUtils.logDebug("executeFastClipVideo videoPath：" + newVideoPath + " startTime：" + startTime + " duration: " + duration);
        String commandStr = "-y -i " + newVideoPath + " -ss " + startTime + " -t " + duration
                + " -vcodec copy -acodec copy " + outFilePath;
        runFFmpegCut(commandStr, duration);
    }

    /**
     * Works in two stages. First the whole file is re-encoded into tempFilePath with a keyframe
     * every 25 frames, then that file is stream-copied with fastClipVideoSeekBeforeInput.
     */
    void addKeyFrameAndCutVideo(String videoPath, float startTime, float duration) {
        // Captured before the asynchronous run so the progress callback can use it later.
        final int videoDuration = avVideoView.getDuration();
        LogUtils.logDebug("executeAddKeyFrameAndFastCutVideo videoPath：" + videoPath + " startTime：" + startTime +
                " duration: " + duration);
        //设置新的视频路径
        tempFilePath = FileUtils.getTempOutputFileRootPath() + File.separator + "VEditor_TEMP_CUT.mp4";
        /*
         * -c:v libx264 -> 视频编码器
         * -x264opts keyint=25 -> 每25帧插入一个关键帧
         * preset superfast -> 压缩速度
         */
        String ffmpegCommand = "-y -i " + videoPath + " -c:v libx264"
                + " -preset superfast"
                + " -x264opts keyint=25"
                + " -acodec copy"
                + " -f mp4 " + tempFilePath;

        FFmpegUtils.execute(ffmpegCommand.split("\\s"), new FFmpegUtils.FFmpegCallback() {
            @Override
            public void onStart() {
                dismissLoadingDialog();
                showProgressDialog();
            }

            @Override
            public void onProgress(String message) {
                int time = Integer.parseInt(message);
                // Stage-one progress is measured against the full video, not the cut. Example:
                // 45000 ms of 90000 ms gives 50.
                double rate = 1.0d * time / videoDuration * 100;
                int progressRate = (int) rate;
                updateProgress(progressRate);
            }

            @Override
            public void onFailure(String message) {
                LogUtils.logError(message);
                showToast(getString(R.string.file_exception));
                ivOk.setEnabled(true);
            }

            @Override
            public void onSuccess() {
                LogUtils.logDebug("增加视频关键帧 onSuccess, clip " + tempFilePath);
                // The second stage writes outFilePath; the temp file is removed in onDestroy.
                fastClipVideoSeekBeforeInput(tempFilePath, startTime, duration);
            }

            @Override
            public void onFinish() {
                LogUtils.logDebug("cmdVideo Command onEnd");
                dismissProgressDialog();
            }
        });
    }

    /**
     * 修复路径有非法字符的情况
     */
    private void fixInvalidPath() {
        // Runs on the io thread. It checks for an ASCII space or a full-width space.
        if (videoPath.contains(" ") || videoPath.contains("　") || videoPath.contains("[ |　]")) {
            LogUtils.logDebug("fixPathInvalidCharacter oldVideoPath=" + videoPath);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            String fileName = sdf.format(new Date());
            // The extension is kept only if a '.' exists and is not the last character; otherwise
            // ".mp4" is used. Example: "/sdcard/My Clip.mov" becomes "<timestamp>.mov" in the temp
            // folder.
            int extensionIndex = videoPath.lastIndexOf('.');
            if (extensionIndex > -1 && extensionIndex < videoPath.length() - 1) {
                fileName = fileName + "." + videoPath.substring(extensionIndex + 1);
            } else {
                fileName = fileName + ".mp4";
            }
            String newPath = new File(FileUtils.getTempOutputFileRootPath() + File.separator + fileName).getAbsolutePath();
            FileUtils.copyFile(videoPath, newPath);
            // videoPath is switched only after copyFile has returned.
            videoPath = newPath;
            LogUtils.logDebug("fixPathInvalidCharacter newVideoPath=" + videoPath);
        }
    }

    /**
     * 时间+视频格式生成文件名
     */
    private void generateOutFilePath() {
        // Gives names of the form VEditor_yyyyMMddHHmmss.mp4, with a resolution of one second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String fileName = sdf.format(new Date());
        String outFileRootPath = FileUtils.getOutputFileRootPath();
        outFilePath = outFileRootPath + File.separator + "VEditor_" + fileName + ".mp4";
    }

    /**
     * 提示
     */
    private void showToast(String msg) {
        // Posts to the UI thread so that callers on any thread, including FFmpeg callbacks, can
        // show a toast.
        runOnUiThread(() ->
                Toast.makeText(VideoChooserActivity.this, msg, Toast.LENGTH_SHORT).show()
        );
    }

    /**
     * 执行截取视频指令
     */
    private void runFFmpegCut(String commandStr, float duration) {
        // Shared by both stream-copy cuts; progress is relative to the cut duration, as in
        // executeClipAndConvertVideo.
        LogUtils.logDebug("invokeFFmpegCutVideo Command：" + commandStr);
        FFmpegUtils.execute(commandStr.split("\\s"), new FFmpegUtils.FFmpegCallback() {
            @Override
            public void onStart() {
                dismissLoadingDialog();
                showProgressDialog();
            }

            @Override
            public void onProgress(String message) {
                int time = Integer.parseInt(message);
                double rate = 1.0d * time / (duration * 1000) * 100;
                int progressRate = (int) rate;
                updateProgress(progressRate);
            }

            @Override
            public void onFailure(String message) {
                LogUtils.logError(message);
                showToast(getString(R.string.file_exception));
                ivOk.setEnabled(true);
            }

            @Override
            public void onSuccess() {
                openReverseActivity(outFilePath);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
                LogUtils.logDebug("invokeFFmpegCutVideo Command onEnd");
            }
        });
    }

    //打开反向视频制作页面
    private void openReverseActivity(String filePath) {
        LogUtils.logDebug("File Path: " + filePath);
        // Uses the same "VideoInfo" and "VideoPath" keys that onCreate reads.
        Intent intent = new Intent(VideoChooserActivity.this, ReverseVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("VideoPath", filePath);
        intent.putExtra("VideoInfo", bundle);
        startActivity(intent);
        // Switches screens with no animation, and finishing removes this screen from the back
        // stack.
        overridePendingTransition(0, 0);
        finish();
    }

    //关闭裁剪界面提示框
    private void dismissLoadingDialog() {
        // Safe to call when the dialog was never created or is already dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //用于耗时久的裁剪操作提示弹框
    private void showLoadingDialog() {
        // Created once and reused. It cannot be cancelled, so the user cannot dismiss it while
        // processing is underway.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(VideoChooserActivity.this, R.style.CustomDialog);
            loadingDialog.setOwnerActivity(VideoChooserActivity.this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        Activity activity = loadingDialog.getOwnerActivity();
        // The dialog is not shown while the activity is finishing or if it is already showing.
        if (activity != null && !activity.isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Created lazily in showProgressDialog and reused across FFmpeg stages.
     */
    ProgressInfoDialog progressDialog;

    //隐藏进度弹框
    private void dismissProgressDialog() {
        // Posted to the UI thread because it is also called from FFmpeg onFinish callbacks.
        runOnUiThread(() -> {
            if (progressDialog != null) {
                Activity activity = progressDialog.getOwnerActivity();
                if (activity != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    //显示进度弹框
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressInfoDialog(VideoChooserActivity.this, R.style.CustomDialog);
            progressDialog.setOwnerActivity(VideoChooserActivity.this);
        }
        Activity activity = progressDialog.getOwnerActivity();
        if (activity != null && !activity.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    //更新进度条
    private void updateProgress(int progressRate) {
        // Ignored unless the dialog is showing. Values below 80 are raised by 1 and values above
        // 100 are capped. Examples: 0→1, 79→80, 80 stays 80, 130→100.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressRate < 80) {
                progressRate = progressRate + 1;
            }

            if (progressRate > 100) {
                progressRate = 100;
            }

            progressDialog.updateProgress(progressRate);
        }
    }

    //销毁方法
    @Override
    protected void onDestroy() {
        //删除临时文件
        if (!TextUtils.isEmpty(tempFilePath)) {
            // Only the keyframe intermediate is deleted; outFilePath is kept because the reverse
            // screen receives it.
            LogUtils.logDebug("清除临时文件");
            FileUtils.deleteFileByPath(tempFilePath);
        }
        // Dialogs are closed before super.onDestroy so none stays attached to the destroyed
        // activity's window.
        dismissLoadingDialog();
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * 持有弱引用 VideoChooserActivity ,GC 回收时会被回收掉.
     * 被VideoChooserActivity 持有的 handler 防止泄漏.
     */
    static class SafeHandler extends Handler {
        /**
         * Read by progressUpdater to stop polling once the activity has been collected.
         */
        WeakReference<Activity> activityRef;

        SafeHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message is handled only while the activity is still reachable; otherwise it is
            // dropped.
            Activity activity = activityRef.get();
            if (activity != null) {
                LogUtils.logError("SafeHandler handleMessage " + msg);
                super.handleMessage(msg);
            }
        }
    }
}
