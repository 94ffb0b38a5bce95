package gdut.bsx.videoreverser.utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * @名称： AnimationUtils.java
 * @描述： 动画工具类
 */
public class AnimationUtils {

    /**
     * 隐藏或显示某个View
     *
     * @param view        对应的View
     * @param state       需要显示的状态
     * @param mDurationMs 动画的持续时间
     */
    public static void animateVisibility(final View view, AnimationState state, final long mDurationMs) {
        final float fromAlpha;
        final float toAlpha;

        // A null state falls to the last branch, so visibility is left unchanged and alpha runs 0
        // to 0.
        if (state == AnimationState.STATE_SHOW) {
            view.setVisibility(View.VISIBLE);
            fromAlpha = 0f;
            toAlpha = 1f;
        } else if (state == AnimationState.STATE_HIDDEN) {
            // Visibility is set in the end callback, so the fade is seen first.
            fromAlpha = 1f;
            toAlpha = 0f;
        } else {
            fromAlpha = 0f;
            toAlpha = 0f;
        }

        AlphaAnimation a = new AlphaAnimation(fromAlpha, toAlpha);

        a.setDuration(mDurationMs);
        // Fill-after holds the end alpha until the animation is cleared.
        a.setFillAfter(true);
        a.setInterpolator(new AccelerateDecelerateInterpolator());

        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaching on end leaves only the visibility to decide what the view shows.
                view.clearAnimation();
                if (state == AnimationState.STATE_HIDDEN) {
                    view.setVisibility(View.GONE);
                }
            }
        });

        view.setAnimation(a);
        a.start();
    }

    /**
     * @名称： AnimationState.java
     * @描述： 枚举动画常用状态
     */
    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }
}
