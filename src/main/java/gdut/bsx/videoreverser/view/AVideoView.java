/*
 * Wraps VideoView so that start, pause and seekTo first notify an optional listener and then act
 * on the player, and so that a bound view is resized to match this view. The listener runs only
 * when it is set and handleListenerEnabled is true. While disabled is true, both the callback and
 * the player call are skipped.
 */
package gdut.bsx.videoreverser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import gdut.bsx.videoreverser.utils.LogUtils;

/**
 * 复写VideoView，用来处理播放器状态
 */
public class AVideoView extends VideoView {
    private boolean disabled = false;
    private VideoListener listener;
    View dependentView;

    /**
     * When false, start, pause and seekTo still drive the player but skip the listener callback.
     */
    boolean handleListenerEnabled = true;

    public AVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored so the dependent view is not collapsed. A change to 1080 by 608
        // gives the dependent view exactly 1080 by 608.
        if (dependentView != null && w != 0 && h != 0) {
            LogUtils.logDebug("AVideoView Width = " + w + " Height = " + h);
            ViewGroup.LayoutParams params = dependentView.getLayoutParams();
            params.width = w;
            params.height = h;
            dependentView.setLayoutParams(params);
        }
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
    }

    public void setHandleListenerEnable(boolean enable) {
        handleListenerEnabled = enable;
    }

    @Override
    public void start() {
        if (!disabled) {
            // The listener is told before the player acts, so it runs while the player is still in
            // its previous state.
            if (listener != null && handleListenerEnabled) {
                listener.onStart();
            }
            super.start();
        }
    }

    @Override
    public void pause() {
        if (!disabled) {
            if (listener != null && handleListenerEnabled) {
                listener.onPause();
            }
            super.pause();
        }
    }

    @Override
    public void seekTo(int msec) {

        LogUtils.logDebug("AVideoView seekTo " + msec);
        if (!disabled) {
            if (listener != null && handleListenerEnabled) {
                listener.onSeek(msec);
            }
            super.seekTo(msec);
        }
    }

    public void setDependentView(View view) {
        this.dependentView = view;
    }

    public interface VideoListener {
        void onStart();
        void onPause();
        /**
         * seekTo receives an int, which is widened to long when it is passed here.
         */
        void onSeek(long seek);
    }

}
