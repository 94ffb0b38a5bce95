/*
 * Shows a full-width dialog that the user cannot cancel, with a percentage bar and matching text
 * that callers drive through updateProgress.
 */
package gdut.bsx.videoreverser.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.utils.LogUtils;

/**
 *   执行FFmpeg命令时的进度提示
 */

public class ProgressInfoDialog extends AlertDialog {

    private TextView timeText;
    //进度条
    private ProgressBar progressBar;
    //最大进度条
    private final int maxProgress = 100;

    public ProgressInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up here, so updateProgress must not be called before the dialog is
        // first shown.
        setupViews(getContext());
    }

    private void setupViews(Context context) {
        // Neither the back key nor a touch outside dismisses the dialog, so its owner must dismiss
        // it when the work ends.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.ffmpeg_progress_info_dialog);
        timeText = findViewById(R.id.tv_time);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(maxProgress);
        progressBar.setProgress(0);

        // The window attributes are set after setContentView so the dialog spans the screen width
        // and wraps only its content height.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    //更新进度文字和进度条
    public void updateProgress(int progress) {
        LogUtils.logDebug("updateProgress " + progress);
        // ProgressBar keeps its value within 0 to 100 while the text shows the raw value, so 42
        // gives 42%.
        progressBar.setProgress(progress);
        timeText.setText(progress+"%");
    }

}
