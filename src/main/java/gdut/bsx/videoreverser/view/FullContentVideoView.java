/*
 * Video view that fills whatever space its parent offers and ties playback to visibility. It
 * starts when the view becomes visible, pauses when the view or its window is hidden, and rewinds
 * to 0 when detached.
 */
package gdut.bsx.videoreverser.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class FullContentVideoView extends VideoView {
    public FullContentVideoView(Context context) {
        super(context);
    }

    public FullContentVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullContentVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 忽略视频宽高比，直接填满父布局
        int width = getDefaultSize(0, widthMeasureSpec);
        // getDefaultSize with 0 takes the spec size under AT_MOST and EXACTLY, so the video
        // stretches instead of letterboxing. Under UNSPECIFIED it gives 0.
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
        // Because of the rewind, a reattached view plays from the start.
        seekTo(0);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility != VISIBLE) {
            pause();
        } else {
            start();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Here the window becoming visible again does not restart playback; only
        // onVisibilityChanged starts it.
        if (visibility != VISIBLE) {
            pause();
        }
    }
}
