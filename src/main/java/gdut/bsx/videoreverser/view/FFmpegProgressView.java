/*
 * Task panel with a title, a percent label, an info line and one action button whose click
 * behaviour depends on the state. initViews must run after the children are inflated and before
 * any other method, because it looks them up and the other methods use them. While a task is
 * running, the button calls onDone. showComplete rebinds it to pass the result path and type to
 * onResult. showIdleState rebinds it back to onDone with a close label. All callbacks go to the
 * one listener from setActionClickListener, which is read at click time.
 */
package gdut.bsx.videoreverser.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.listener.OnResultListener;
import gdut.bsx.videoreverser.utils.LogUtils;

public class FFmpegProgressView extends LinearLayout {
    /**
     * Every constructor fixes this at 100, so progress values are percentages.
     */
    private final int maxValue;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView timeView;
    private TextView infoView;
    private TextView backgroundButton;

    private OnResultListener actionListener;


    public FFmpegProgressView(@NonNull Context context) {
        super(context);
        maxValue = 100;
    }

    public FFmpegProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        maxValue = 100;
    }

    public FFmpegProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxValue = 100;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FFmpegProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        maxValue = 100;
    }

    public void setActionClickListener(OnResultListener listener) {
        actionListener = listener;
    }

    /**
     * Calling this again rebinds the button to onDone, which undoes a previous showComplete
     * binding.
     */
    public void initViews(Context context) {
        titleView = findViewById(R.id.tv_title);
        timeView = findViewById(R.id.tv_time);
        infoView = findViewById(R.id.tv_process_info);
        progressBar = findViewById(R.id.progressBar);
        backgroundButton = findViewById(R.id.run_on_background);
        backgroundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set before or after initViews.
                if (actionListener != null) {
                    actionListener.onDone();
                }
            }
        });
        progressBar.setMax(maxValue);
        progressBar.setProgress(0);
    }

    /**
     * Input is not clamped. 45 shows 45% with the bar at 45, and 130 prints 130% while ProgressBar
     * caps the bar at its max.
     */
    public void updateProgress(int progress) {
        LogUtils.logDebug("updateProgress " +progress);
        titleView.setText("任务正在执行中");
        progressBar.setProgress(progress);
        timeView.setText(progress + "%");
    }

    public void setProcessInfo(String info) {
        infoView.setText(info);
    }


    public void showComplete(final String filePath, final String fileType) {
        LogUtils.logDebug("complete");
        titleView.setText("任务执行完成");
        progressBar.setProgress(maxValue);
        timeView.setText(maxValue + "%");
        // The path and type are captured by this handler, and it keeps reporting them until
        // showIdleState or initViews rebinds the button.
        backgroundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onResult(filePath, fileType);
                    }
            }
        });
        backgroundButton.setText("完成");
    }


    public boolean isVisibleNow() {
        return getVisibility() == View.VISIBLE;
    }

    public void hide() {
        setVisibility(View.GONE);
    }


    public void showIdleState() {
        LogUtils.logDebug("release");
        titleView.setText("任务管理器");
        // In the idle state the bar is full, and the time label shows a message instead of a
        // percent.
        progressBar.setProgress(maxValue);
        timeView.setText("当前没有正在执行的任务");
        backgroundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDone();
                    }
            }
        });
        backgroundButton.setText("关闭");
    }
}
