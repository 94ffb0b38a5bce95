/*
 * Lets the user preview a chosen video, pick export options with switches, and turn those options
 * into FFmpeg command strings that a bound CoreMakerService runs. onCreate reads the source path
 * from the "VideoInfo" bundle and defers view setup. The switch listeners keep the option flags in
 * step and clear conflicting options. Pressing go routes through startExport to a GIF, audio or
 * video builder; each builder sets outputPath and passes one or two commands to startMakerService,
 * which stores them in fields, shows a progress overlay and binds the service, whose connection
 * callback starts processing. Progress comes back as sticky ExportEvents on the main thread, and
 * the overlay's listener callbacks finish the activity and unbind.
 */
package gdut.bsx.videoreverser.module.maker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.listener.OnResultListener;
import gdut.bsx.videoreverser.bean.ExportEvent;
import gdut.bsx.videoreverser.bean.OutputFileInfo;
import gdut.bsx.videoreverser.module.share.ShareAchievementActivity;
import gdut.bsx.videoreverser.utils.AnimationUtils;
import gdut.bsx.videoreverser.utils.FFmpegUtils;
import gdut.bsx.videoreverser.utils.FileUtils;
import gdut.bsx.videoreverser.utils.LogUtils;
import gdut.bsx.videoreverser.view.AVideoView;
import gdut.bsx.videoreverser.view.FFmpegProgressView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnResultListener so the progress overlay can report back here when it is done or has
 * a result file; both callbacks end in finishAndUnbind.
 */
public class ReverseVideoActivity extends AppCompatActivity implements OnResultListener {

    private Handler mainHandler;
    private SafeHandler safeHandler;
    private String videoPath;
    private String outputPath;
    /**
     * Playback position in milliseconds. It is saved when playback pauses and reset to 0 on
     * completion. On a click, a value above 0 resumes with seekTo, and 0 calls start.
     */
    private int currentPosition = 0;
    /**
     * Time of the last tap that only revealed the controller icon. It is set back to 0 after a
     * pause, so the next tap while playing can reveal the icon at once, because the interval from
     * 0 is far above 2000 ms.
     */
    private long lastClickTime = 0;
    /**
     * Assigned when the service connects and only used there to start processing; it is cleared on
     * disconnect or unbind.
     */
    private CoreMakerService makerService;

    @BindView(R.id.ll_reverse_videoview)
    RelativeLayout llReverseVideoview;
    @BindView(R.id.vv_reverse)
    AVideoView vvReverseVideoView;

    @BindView(R.id.iv_media_controller)
    ImageView ivMediaController;

    @BindView(R.id.ll_remove_audio_switch)
    LinearLayout llRemoveAudioSwitch;

    @BindView(R.id.tv_export_remove_audio)
    TextView tvExportRemoveAudio;
    @BindView(R.id.switch_export_remove_audio)
    Switch switchExportRemoveAudio;

    @BindView(R.id.tv_dexport_only_audio)
    TextView tvDexportOnlyAudio;

    @BindView(R.id.ll_reverse_switch)
    LinearLayout llReverseSwitch;

    @BindView(R.id.tv_reverse_video)
    TextView tvReverseVideo;
    @BindView(R.id.switch_reverse_video)
    Switch switchReverseVideo;

    @BindView(R.id.switch_reverse_audio_)
    Switch switchReverseAudio;

    @BindView(R.id.tv_reverse_audio)
    TextView tvReverseAudio;
    @BindView(R.id.switch_export_only_audio_)
    Switch switchExportOnlyAudio;

    @BindView(R.id.ll_gif_switch)
    LinearLayout llGifSwitch;
    @BindView(R.id.switch_export_gif)
    Switch switchExportGif;

    @BindView(R.id.tv_gif_switch)
    TextView tvGifSwitch;

    @BindView(R.id.iv_go)
    ImageView iv_go;

    /**
     * Label colors captured from tvReverseVideo in onCreate. Each switch turns its label black
     * when checked and restores it to these colors when unchecked.
     */
    private ColorStateList defaultTextColors;
    /**
     * Mirrors of the five switches. Only their listeners write them, and startExport and the
     * export builders read them.
     */
    private boolean exportGifEnabled = false;
    private boolean reverseVideoEnabled = false;
    private boolean removeAudioEnabled = false;
    private boolean exportOnlyAudioEnabled = false;
    private boolean reverseAudioEnabled = false;

    long startTime = 0L;
    /**
     * Read from the switchExportHighQuality key in the "settings" preferences. Only the
     * non-reversed GIF export looks at it, where true selects the two-pass palette method.
     */
    private boolean isHighQuality = false;
    /**
     * outputFileInfo and commands are written by startMakerService before binding, because
     * onServiceConnected reads them when the connection arrives, which may be later.
     */
    private OutputFileInfo outputFileInfo;
    private String[] commands;
    // True from bindService until unbindService, whether or not the service is connected.
    private boolean bound;
    ViewGroup rootView;
    private Activity activity;
    private FFmpegProgressView progressView;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.logDebug("ReverseVideoActivity onServiceConnected ");
            if (service != null) {
                // Each new connection passes the service the command array and output info stored
                // by the latest startMakerService call.
                makerService = ((CoreMakerService.LocalBinder) service).getService();
                makerService.processCommands(commands, outputFileInfo);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.logDebug("ReverseVideoActivity onServiceDisconnected ");
            // The binding stays registered, so onDestroy and finishAndUnbind still unbind it.
            makerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for showProgress, which uses it to find the root view and skips work once it is
        // finishing.
        activity = this;
        FFmpegUtils.loadBinary();
        setContentView(R.layout.activity_reverse_video);
        ButterKnife.bind(ReverseVideoActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        mainHandler = new Handler();
        safeHandler = new SafeHandler(ReverseVideoActivity.this);
        Bundle bundle = getIntent().getBundleExtra("VideoInfo");
        // Without the bundle or a non-empty path, onCreate stops here and initViews is never
        // posted, so no listeners are attached. Tapping go then reaches startExport with a null
        // path, which it rejects.
        if (bundle == null) {
            LogUtils.logError("VideoInfo is null.");
            return;
        }
        videoPath = bundle.getString("VideoPath");
        if (TextUtils.isEmpty(videoPath)) {
            LogUtils.logError("videoPath is empty.");
            return;
        }
        defaultTextColors = tvReverseVideo.getTextColors();
        SharedPreferences preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (preferences != null) {
            isHighQuality = preferences.getBoolean("switchExportHighQuality", false);
        }
        // Setup is posted to the decor view and then posted again to mainHandler, so it runs after
        // onCreate returns and after the view's already queued work.
        getWindow().getDecorView().post(() -> mainHandler.post(() -> initViews()));
    }


    private void initViews() {
        vvReverseVideoView.setVideoPath(videoPath);
        // A MINI_KIND thumbnail of the file becomes the icon's background until playback starts;
        // if none can be made, the icon shows only the play image.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumbnail != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), thumbnail);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ivMediaController.setBackground(drawable);
            } else {
                ivMediaController.setBackgroundDrawable(drawable);
            }
        }
        ivMediaController.setImageResource(R.mipmap.play);
        vvReverseVideoView.setDependentView(ivMediaController);
        vvReverseVideoView.setVideoListener(new AVideoView.VideoListener() {
            @Override
            public void onStart() {
                // Playback has started, so the thumbnail is dropped and the pause icon is shown,
                // then faded out over 1000 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ivMediaController.setBackground(null);
                } else {
                    ivMediaController.setBackgroundDrawable(null);
                }
                if (ivMediaController.getVisibility() != View.VISIBLE) {
                    ivMediaController.setVisibility(View.VISIBLE);
                }
                ivMediaController.setImageResource(R.mipmap.pause);
                AnimationUtils.animateVisibility(ivMediaController, AnimationUtils.AnimationState.STATE_HIDDEN, 1000L);
            }

            @Override
            public void onSeek(long currentPosition) {
                LogUtils.logDebug("onSeekTo");
            }

            @Override
            public void onPause() {
                // Saves the position so the next click can resume from it with seekTo.
                currentPosition = vvReverseVideoView.getCurrentPosition();
                if (ivMediaController.getVisibility() != View.VISIBLE) {
                    ivMediaController.setVisibility(View.VISIBLE);
                }
                ivMediaController.setImageResource(R.mipmap.play);
            }
        });
        vvReverseVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtils.logDebug("onPrepared");
                // Seek completion restarts playback. This is how a click after a pause resumes:
                // onViewClicked calls seekTo(currentPosition) and this listener then calls start.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        LogUtils.logDebug("onSeekComplete");
                        vvReverseVideoView.start();
                    }
                });
                // Playback starts on its own once the player is prepared.
                vvReverseVideoView.start();
            }
        });
        vvReverseVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.logDebug("onCompletion");
                // Resetting to 0 makes the next click call start instead of seeking, and the icon
                // switches to replay.
                currentPosition = 0;
                if (ivMediaController.getVisibility() != View.VISIBLE) {
                    ivMediaController.setVisibility(View.VISIBLE);
                }
                ivMediaController.setImageResource(R.mipmap.replay);
            }
        });
        // The switch listeners keep options apart: checking one calls setChecked(false) on the
        // switches it conflicts with, which fires their listeners so their flags and label colors
        // update too. Only checking cascades, and unchecking a switch that is already off fires
        // nothing, so the listeners cannot loop. GIF turns off reverse audio, audio-only and
        // remove-audio, but can be combined with reverse video.
        switchExportGif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                exportGifEnabled = isChecked;
                if (isChecked) {
                    tvGifSwitch.setTextColor(ContextCompat.getColor(ReverseVideoActivity.this, android.R.color.black));
                    switchReverseAudio.setChecked(false);
                    switchExportOnlyAudio.setChecked(false);
                    switchExportRemoveAudio.setChecked(false);
                } else {
                    tvGifSwitch.setTextColor(defaultTextColors);
                }
            }
        });
        // Reverse video turns off only audio-only, so it can pair with GIF, remove-audio or
        // reverse audio.
        switchReverseVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reverseVideoEnabled = isChecked;
                if (isChecked) {
                    switchExportOnlyAudio.setChecked(false);
                    tvReverseVideo.setTextColor(ContextCompat.getColor(ReverseVideoActivity.this, android.R.color.black));
                } else {
                    tvReverseVideo.setTextColor(defaultTextColors);
                }
            }
        });
        // Remove-audio turns off reverse audio, GIF and audio-only. Reverse audio also turns
        // remove-audio off, so in exportVideo reverseAudioEnabled is false whenever
        // removeAudioEnabled is true.
        switchExportRemoveAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                removeAudioEnabled = isChecked;
                if (isChecked) {
                    switchReverseAudio.setChecked(false);
                    switchExportGif.setChecked(false);
                    switchExportOnlyAudio.setChecked(false);
                    tvExportRemoveAudio.setTextColor(ContextCompat.getColor(ReverseVideoActivity.this, android.R.color.black));
                } else {
                    tvExportRemoveAudio.setTextColor(defaultTextColors);
                }
            }
        });
        // Audio-only turns off reverse video, GIF and remove-audio. Reverse audio stays allowed
        // and selects the areverse command in exportAudio.
        switchExportOnlyAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                exportOnlyAudioEnabled = isChecked;
                if (isChecked) {
                    switchReverseVideo.setChecked(false);
                    switchExportGif.setChecked(false);
                    switchExportRemoveAudio.setChecked(false);
                    tvDexportOnlyAudio.setTextColor(ContextCompat.getColor(ReverseVideoActivity.this, android.R.color.black));
                } else {
                    tvDexportOnlyAudio.setTextColor(defaultTextColors);
                }
            }
        });
        // Reverse audio turns off GIF and remove-audio.
        switchReverseAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reverseAudioEnabled = isChecked;
                if (isChecked) {
                    switchExportGif.setChecked(false);
                    switchExportRemoveAudio.setChecked(false);
                    tvReverseAudio.setTextColor(ContextCompat.getColor(ReverseVideoActivity.this, android.R.color.black));
                } else {
                    tvReverseAudio.setTextColor(defaultTextColors);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so export events are handled only while the
        // activity is visible. Because the subscriber is sticky, the latest event is delivered
        // again on the next onStart.
        EventBus.getDefault().register(ReverseVideoActivity.this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(ReverseVideoActivity.this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vvReverseVideoView != null) {
            vvReverseVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The overlay is hidden before unbinding. Unbinding happens only if the service was bound.
        hideProgress();
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
            makerService = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @OnClick({R.id.ll_reverse_videoview, R.id.iv_media_controller, R.id.vv_reverse, R.id.iv_go})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Go starts an export into FileUtils.getOutputFileRootPath(), using the current switch
            // flags.
            case R.id.iv_go:
                LogUtils.logDebug("getDuration = " + vvReverseVideoView.getDuration());
                startExport(videoPath, FileUtils.getOutputFileRootPath());
                break;
            case R.id.ll_reverse_videoview:
            case R.id.iv_media_controller:
            case R.id.vv_reverse:
                // While playing, a tap only reveals the pause icon and fades it over 2000 ms when
                // the icon is hidden and the last reveal was more than 2000 ms ago. Otherwise the
                // tap pauses. Example: a tap at 0 ms reveals the icon; a tap at 500 ms, while the
                // icon is still visible, pauses and resets lastClickTime to 0.
                if (vvReverseVideoView.isPlaying()) {
                    LogUtils.logDebug("onViewClicked isPlaying true");
                    long timeInterval = System.currentTimeMillis() - lastClickTime;
                    if (ivMediaController.getVisibility() != View.VISIBLE && timeInterval > 2000) {
                        lastClickTime = System.currentTimeMillis();
                        ivMediaController.setImageResource(R.mipmap.pause);
                        ivMediaController.setVisibility(View.VISIBLE);
                        AnimationUtils.animateVisibility(ivMediaController, AnimationUtils.AnimationState.STATE_HIDDEN, 2000L);
                        return;
                    }
                    view.clearAnimation();
                    vvReverseVideoView.pause();
                    lastClickTime = 0;
                } else {
                    LogUtils.logDebug("onViewClicked isPlaying false");
                    // Resumes from the saved position with seekTo; the seek-complete listener then
                    // starts playback.
                    if (currentPosition > 0) {
                        vvReverseVideoView.seekTo(currentPosition);
                    } else {
                        vvReverseVideoView.start();
                    }
                }
                break;
        }
    }

    /**
     * Checks that the source file exists and may swap videoPath for a copy without spaces, then
     * picks a mode. GIF wins over audio-only, and audio-only wins over plain video.
     */
    private void startExport(String videoPath, String outPath) {
        LogUtils.logDebug("executeBuild videoPath=" + videoPath + " outPath=" + outPath);
        if (TextUtils.isEmpty(videoPath)) {
            LogUtils.logError("cmdGif videoPath is empty");
            return;
        }
        File videoFile = new File(videoPath);
        if (videoFile == null || !videoFile.exists()) {
            LogUtils.logError("cmdGif video file not exists.");
            return;
        }
        // After this call the field videoPath may point at a copy, and the run and GIF methods
        // build their commands from that field. The videoPath parameter passed on below is still
        // the path as it was before this call.
        fixVideoPath();
        if (exportGifEnabled) {
            exportGif(videoPath, outPath, reverseVideoEnabled);
        } else if (exportOnlyAudioEnabled) {
            exportAudio(videoPath, outPath, reverseAudioEnabled);
        } else {
            exportVideo(videoPath, outPath, removeAudioEnabled, reverseVideoEnabled, reverseAudioEnabled);
        }
    }

    /**
     * 修复视频路径
     * 文件不能包含空格 、全角的空格
     */
    private void fixVideoPath() {
        // Paths are joined into the FFmpeg command strings with single spaces. A path containing
        // an ASCII or full-width space is therefore copied into the temp folder under a name made
        // from a timestamp.
        if (videoPath.contains(" ") || videoPath.contains("　") || videoPath.contains("[ |　]")) {
            LogUtils.logDebug("fixPathInvalidCharacter oldVideoPath=" + videoPath);
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
            String fileName;
            int lastIndex = videoPath.lastIndexOf('.');
            // Keeps the text after the last dot as the extension when a dot exists and is not the
            // final character, so "my clip.mov" gives "<timestamp>.mov". Otherwise ".mp4" is used.
            if (lastIndex > -1 && lastIndex < videoPath.length() - 1) {
                fileName = timeStamp + "." + videoPath.substring(lastIndex + 1);
            } else {
                fileName = timeStamp + ".mp4";
            }
            File fixFile = new File(FileUtils.getTempOutputFileRootPath() + File.separator + fileName);
            String fixFilePath = fixFile.getAbsolutePath();
            FileUtils.copyFile(videoPath, fixFilePath);
            videoPath = fixFilePath;
            LogUtils.logDebug("fixPathInvalidCharacter newVideoPath=" + videoPath);
        }
    }

    /**
     * Audio-only output goes to VEditor_<yyyyMMddHHmmss>.aac. Both commands use -vn to drop the
     * video stream, and the reversed one adds the areverse filter.
     */
    private void exportAudio(String videoPath, String outPath, boolean reverseAudioEnabled) {
        LogUtils.logDebug("cmdVideo videoPath：" + videoPath);
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        outputPath = outPath + File.separator + "VEditor_" + timeStamp + ".aac";
        LogUtils.logDebug("cmdAudio outFilePath：" + outputPath);
        if (reverseAudioEnabled) {
            runReverseAudioCommand();
        } else {
            runExportAudioCommand();
        }
    }

    private void runExportAudioCommand() {
        //ffmpeg -i inputFile -vn outputFile
        String commandAudio = "-i " + videoPath + " -vn " + outputPath;
        LogUtils.logDebug("executeFFmpegExportAudio Command：" + commandAudio);
        runFFmpegService(commandAudio, "audio");
    }

    private void runReverseAudioCommand() {
        //ffmpeg -i inputFile -vn -af areverse outputFile
        String commandAudio = "-i " + videoPath + " -vn -af areverse " + outputPath;
        LogUtils.logDebug("executeFFmpegExportAudioReverseA Command：" + commandAudio);
        runFFmpegService(commandAudio, "audio");
    }

    //导出视频
    private void exportVideo(String videoPath, String outPath, boolean removeAudioEnabled, boolean reverseVideoEnabled, boolean reverseAudioEnabled) {
        LogUtils.logDebug("cmdVideo videoPath：" + videoPath);
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        outputPath = outPath + File.separator + "VEditor_" + timeStamp + ".mp4";
        LogUtils.logDebug("cmdVideo outFilePath：" + outputPath);
        // With no option on, FFmpeg does not run: the path received here is media-scanned and
        // opened directly as the result. Otherwise remove-audio picks one of the -an commands.
        // Without it, the reverse flags choose between reversing both streams, reversing audio
        // with the video copied, or reversing video with the audio copied.
        if (!removeAudioEnabled && !reverseAudioEnabled && !reverseVideoEnabled) {
            FileUtils.notifyMediaScan(this, videoPath);
            openSuccessActivity(videoPath, "video");
        } else {
            if (removeAudioEnabled) {
                if (reverseVideoEnabled) {
                    runReverseVideoNoAudio();
                } else {
                    runRemoveAudio();
                }
            } else {
                if (reverseVideoEnabled && reverseAudioEnabled) {
                    runReverseVideoAndAudio();
                } else {
                    if (reverseAudioEnabled) {
                        runReverseAudioOnly();
                    } else {
                        // Reached only with reverseVideoEnabled true, since the case with every
                        // flag false was handled above.
                        runReverseVideoWithAudio();
                    }
                }
            }
        }
    }

    /**
     * -acodec copy keeps the audio stream as it is, while the reverse filter reverses the video.
     */
    private void runReverseVideoWithAudio() {
        //ffmpeg -i inputFile -acodec copy -vf reverse outputFile
        String commandVideo = "-i " + videoPath + " -acodec copy -vf reverse " + outputPath;
        LogUtils.logDebug("executeFFmpegExportVideoWithReverseV Command：" + commandVideo);
        runFFmpegService(commandVideo, "video");
    }


    /**
     * -vcodec copy passes the video stream through, so only the audio is reversed.
     */
    private void runReverseAudioOnly() {
        //ffmpeg -i inputFile -vcodec copy -af areverse outputFile
        String commandVideo = "-i " + videoPath + " -vcodec copy -af areverse " + outputPath;
        LogUtils.logDebug("executeFFmpegExportVideoWithReverseA Command：" + commandVideo);
        runFFmpegService(commandVideo, "video");
    }


    /**
     * Both streams go through a filter, so both are reversed and re-encoded.
     */
    private void runReverseVideoAndAudio() {
        //ffmpeg -i inputFile -vf reverse -af areverse outputFile
        String commandVideo = "-i " + videoPath + " -vf reverse -af areverse " + outputPath;
        LogUtils.logDebug("executeFFmpegExportVideoWithReverseAV Command：" + commandVideo);
        runFFmpegService(commandVideo, "video");
    }

    /**
     * -an drops the audio and the reverse filter reverses the video.
     */
    private void runReverseVideoNoAudio() {
        //ffmpeg -i inputFile -an -vf reverse outputFile
        String commandVideo = "-i " + videoPath + " -an -vf reverse " + outputPath;
        LogUtils.logDebug("executeFFmpegExportVideoReverseVRemoveA Command：" + commandVideo);
        runFFmpegService(commandVideo, "video");
    }

    /**
     * -an drops the audio and -vcodec copy copies the video stream without filtering it.
     */
    private void runRemoveAudio() {
        //ffmpeg -i inputFile -an -vcodec copy outputFile
        String commandVideo = "-i " + videoPath + " -an -vcodec copy " + outputPath;
        LogUtils.logDebug("executeFFmpegExportVideoRemoveA Command：" + commandVideo);
        runFFmpegService(commandVideo, "video");
    }

    private void exportGif(String videoPath, String outPath, boolean reverse) {
        LogUtils.logDebug("cmdGif videoPath：" + videoPath);
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        outputPath = outPath + File.separator + "VEditor_" + timeStamp + ".gif";
        LogUtils.logDebug("cmdGif outFilePath：" + outputPath);
        // Reversed GIFs always take the single-pass path; the high-quality setting only applies
        // when not reversing.
        if (reverse) {
            exportGifReversedSimple();
        } else {
            if (isHighQuality) {
                exportGifImproved();
            } else {
                exportGifSimple();
            }
        }
    }

    /**
     * 使用优化的方法导出高质量GIF
     */
    private void exportGifImproved() {
        // Two passes in one service call. The first writes a palette PNG into the temp folder from
        // 15 fps frames 320 px wide. The second reads that PNG as input 1 and applies it with
        // paletteuse to 10 fps frames 480 px wide. The order in the array matters because the
        // second command needs the file the first writes; -y lets both overwrite existing files.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        String palettePath = FileUtils.getTempOutputFileRootPath() + File.separator + "VEditor_" + timeStamp + ".png";
        String commandGif = "-i " + videoPath + " -r 15 -vf fps=15,scale=320:-1:flags=lanczos,palettegen -y " + palettePath;
        LogUtils.logDebug("useImproveMethodExportGif Command1：" + commandGif);
        String commandGif2 = "-i " + videoPath + " -i " + palettePath + " -r 10 -lavfi fps=10,scale=480:-1:flags=lanczos[x];[x][1:v]paletteuse -y " + outputPath;
        LogUtils.logDebug("useImproveMethodExportGif Command2：" + commandGif2);
        startMakerService(new String[]{commandGif, commandGif2}, "image");
    }

    /**
     * 使用简单方法反向、导出GIF
     */
    private void exportGifReversedSimple() {
        // GIF output drops audio, and scale=320:-1 keeps the aspect ratio at 320 px wide. One -vf
        // holds the whole chain, since ffmpeg keeps only the last -vf of a stream.
        String commandGif = "-i " + videoPath + " -an -r 10 -vf reverse,fps=10,scale=320:-1 " + outputPath;
        LogUtils.logDebug("useSimpleMethodExportGif Command：" + commandGif);
        runFFmpegService(commandGif, "image");
    }

    /**
     * 使用简单方法导出GIF
     */
    protected void exportGifSimple() {
        // The same as the reversed variant without the reverse filter: no audio, 10 fps, 320 px
        // wide, with the height kept in proportion.
        String commandGif = "-i " + videoPath + " -an -r 10 -vf fps=10,scale=320:-1 " + outputPath;
        LogUtils.logDebug("exportGifSimple Command：" + commandGif);
        runFFmpegService(commandGif, "image");
    }

    /**
     * @param command FFmpeg command
     * @param type    image, audio or video
     */
    private void runFFmpegService(String command, String type) {
        // Wraps one command in an array so single-pass and multi-pass exports both go through
        // startMakerService.
        startMakerService(new String[]{command}, type);
    }

    private void startMakerService(String[] command, String type) {
        commands = command;
        outputFileInfo = new OutputFileInfo();
        outputFileInfo.setDuration(vvReverseVideoView.getDuration());
        outputFileInfo.setType(type);
        outputFileInfo.setPath(outputPath);
        // The overlay is shown before binding. The progress setters ignore events while it is
        // missing or hidden.
        showProgress();
        Intent intent = new Intent(ReverseVideoActivity.this, CoreMakerService.class);
        // Calling startService before bindService keeps the service running on its own after this
        // activity unbinds. bound records whether the bind request was accepted, and it guards
        // every later unbindService call.
        startService(intent);
        bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @OnClick(R.id.btn_test)
    public void onViewClicked() {
    }

    /**
     * Opens ShareAchievementActivity with the file path and a type of image, audio or video, then
     * finishes this activity.
     */
    void openSuccessActivity(String filePath, String type) {
        LogUtils.logDebug("openSuccessActivity filePath=" + filePath + " type=" + type);
        Intent intent = new Intent(ReverseVideoActivity.this, ShareAchievementActivity.class);
        intent.putExtra("filePath", filePath);
        intent.putExtra("type", type);
        startActivity(intent);
        this.finish();
    }


    /**
     * Holds the activity through a weak reference so queued messages do not keep it reachable.
     * handleMessage logs the message and passes it on to default handling only while the activity
     * is still reachable.
     */
    static class SafeHandler extends Handler {

        WeakReference<Activity> activityRef;

        SafeHandler(Activity parent) {
            super();
            activityRef = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity parent = activityRef.get();
            if (parent != null) {
                LogUtils.logError("SafeHandler handleMessage " + msg);
                super.handleMessage(msg);
            }
        }
    }

    private void hideProgress() {
        // Does nothing when the overlay was never created or is already hidden.
        if (progressView != null && progressView.isVisibleNow()) {
            progressView.hide();
        }
    }

    private void showProgress() {
        // No overlay is built while the activity is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressView == null) {
            // Created once and then reused. The overlay is attached two parents above
            // android.R.id.content and fills that container. Its action clicks come back through
            // onDone and onResult.
            rootView = (ViewGroup) activity.findViewById(android.R.id.content).getParent().getParent();
            progressView = (FFmpegProgressView) LayoutInflater.from(activity).inflate(R.layout.ffmpeg_progress_info_layout, null);
            progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.addView(progressView);
            progressView.initViews(activity);
            progressView.setActionClickListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ExportEvent event) {
        LogUtils.logDebug("ReverseVideo onMessageEvent " + event.toString());
        int percentage = event.getProgress();
        if (percentage >= 100) {
            String outPath = event.getOutputPath();
            if (TextUtils.isEmpty(outPath)) {
                onExportFailed();
            } else {
                showExportResult(outPath, event.getType());
            }
        } else {
            updateProgress(percentage, event.getMessage());
        }
    }

    private void updateProgress(int percentage, String message) {
        setProgressValue(percentage);
        setProgressMessage(message);
    }

    private void setProgressValue(int percentage) {
        if (progressView != null && progressView.isVisibleNow()) {
            progressView.updateProgress(percentage);
        }
    }

    private void setProgressMessage(String message) {
        if (progressView != null && progressView.isVisibleNow()) {
            progressView.setProcessInfo(message);
        }
    }

    private void showExportResult(String outPath, String type) {
        if (progressView != null && progressView.isVisibleNow()) {
            // The completion view shows the path and type stored in outputFileInfo when the export
            // started; the event's outPath and type are not used here.
            progressView.showComplete(outputFileInfo.getPath(), outputFileInfo.getType());
        }
    }

    private void onExportFailed() {
        if (progressView != null && progressView.isVisibleNow()) {
            progressView.showIdleState();
        }
    }

    @Override
    public void onDone() {
        finishAndUnbind();
    }

    @Override
    public void onResult(String filePath, String type) {
        openSuccessActivity(filePath, type);
        finishAndUnbind();
    }

    private void finishAndUnbind() {
        // The bound flag makes unbinding happen at most once, so a later onDestroy skips it; the
        // activity is then finished.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
            makerService = null;
        }
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible, back leaves through finishAndUnbind instead of taking the
        // default action.
        if (progressView != null && progressView.isVisibleNow()) {
            finishAndUnbind();
        } else {
            super.onBackPressed();
        }
    }

}
