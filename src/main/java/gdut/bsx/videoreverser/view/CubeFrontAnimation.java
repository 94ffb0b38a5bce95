/*
 * Turns a view away like a cube face that leaves. It mirrors the incoming animation but pivots on
 * the right edge instead of the left. initialize caches the size that applyTransformation reads on
 * each frame.
 */
package gdut.bsx.videoreverser.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 *   自定义的动画
 *   OutAnimation出去的动画
 */

public class CubeFrontAnimation extends Animation {
    private Camera camera;
    private int width;
    private int height;
    private Matrix matrix;

    @Override
    public void initialize(final int width,
                           final int height,
                           final int parentWidth,
                           final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        matrix = new Matrix();
        this.width = width;
        this.height = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        camera.save();
        camera.translate(width - width * (interpolatedTime), 0, 0);
        // At time 0 the +width camera shift cancels the -width pre-translate and there is no
        // rotation, so the view starts in place and ends turned -90 degrees.
        camera.rotateY(-90 * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();

        matrix.postTranslate(0, height / 2);
        matrix.preTranslate(-width, -height / 2);
        t.getMatrix().postConcat(matrix);
    }
}
