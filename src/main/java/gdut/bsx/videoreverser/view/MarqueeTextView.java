/*
 * TextView that scrolls its text as a marquee without real focus. Every focus query and focus
 * event reports the marqueeEnabled flag instead of the actual state. setMarqueeEnable switches
 * between scrolling and end-ellipsized text.
 */
package gdut.bsx.videoreverser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class MarqueeTextView extends TextView {
    private boolean marqueeEnabled = true;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMarqueeEnable(boolean enable) {
        if (marqueeEnabled != enable) {
            marqueeEnabled = enable;
            if (enable) {
                setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                setEllipsize(TextUtils.TruncateAt.END);
            }
            // Replays a window-focus change so TextView starts or stops the marquee at once. The
            // override passes the flag in place of the argument anyway.
            onWindowFocusChanged(enable);
        }
    }


    @Override
    public boolean isFocused() {
        // TextView runs its marquee only for a focused view, so returning the flag keeps scrolling
        // going without focus.
        return marqueeEnabled;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The flag is passed instead of the real focus, so losing focus does not stop the marquee.
        super.onFocusChanged(marqueeEnabled, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(marqueeEnabled);
    }
}
