/*
 * Plays a paired flip between the first two children. One child gets a CubeFrontAnimation and the
 * other a CubeBackAnimation, both 600 ms long and held at their end pose. animateForward gives the
 * front animation to child 0, and animateBackward swaps the roles. The listener is attached only
 * to the front animation, so its callbacks follow whichever child runs it. With fewer than two
 * children getChildAt returns null, and startAnimation then throws.
 */
package gdut.bsx.videoreverser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BaseInterpolator;
import android.widget.FrameLayout;

/**
 * 翻转动画Layout
 *
 */
public class CubeLayout extends FrameLayout {
    private BaseInterpolator interpolator = new AccelerateDecelerateInterpolator();

    public CubeLayout(Context context) {
        this(context, null);
    }

    public CubeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CubeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    public void animateForward(Animation.AnimationListener listener) {

        final View visibleView;
        final View invisibleView;

            visibleView = getChildAt(0);
            invisibleView = getChildAt(1);

        CubeFrontAnimation rotation;

            rotation = new CubeFrontAnimation();

        rotation.setDuration(600);
        // setFillAfter keeps each child in its final rotated pose once the run ends, instead of
        // snapping back.
        rotation.setFillAfter(true);
        rotation.setAnimationListener(listener);

        CubeBackAnimation hiddenRotation = new CubeBackAnimation();
        hiddenRotation.setDuration(600);
        hiddenRotation.setFillAfter(true);

        visibleView.startAnimation(rotation);
        invisibleView.startAnimation(hiddenRotation);
    }

    public void animateBackward(Animation.AnimationListener listener) {

        final View visibleView = getChildAt(0);
        final View invisibleView = getChildAt(1);

        CubeFrontAnimation rotation;

        rotation = new CubeFrontAnimation();

        rotation.setDuration(600);
        rotation.setFillAfter(true);
        rotation.setAnimationListener(listener);

        CubeBackAnimation hiddenRotation = new CubeBackAnimation();
        hiddenRotation.setDuration(600);
        hiddenRotation.setFillAfter(true);

        // Uses the same two animations as animateForward with the children swapped, so child 1 now
        // carries the listener.
        visibleView.startAnimation(hiddenRotation);
        invisibleView.startAnimation(rotation);
    }
}
