/*
 * Frame layout whose own touch handling can be switched to consume every event it receives.
 */
package gdut.bsx.videoreverser.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class BaseFramlayout extends FrameLayout {

    private boolean touchIntecepted = false;

    public BaseFramlayout(Context context) {
        super(context);
    }

    public BaseFramlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFramlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 该视图覆盖范围是否响应滑动
     */
    public void setTouchIntecepted(boolean touchIntecepted) {
        this.touchIntecepted = touchIntecepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the flag is set, returning true claims the gesture, so views underneath never get
        // it. Otherwise FrameLayout's default decides. Only events no child consumed reach this
        // method.
        return touchIntecepted ? true : super.onTouchEvent(ev);
    }
}
