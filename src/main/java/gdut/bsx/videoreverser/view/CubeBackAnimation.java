/*
 * Slides a view in like a cube face turning toward the viewer, building a 3D camera matrix for
 * each frame from the interpolated time. That matrix is appended to the view's transformation.
 * initialize caches the view size, and it must run before applyTransformation reads that size.
 */
package gdut.bsx.videoreverser.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 *   自定义的动画
 *   InAnimation出现的动画
 */

public class CubeBackAnimation extends Animation {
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

        //1.通过camera.translate沿X轴平移
        //2.通过camera.rotateY设置旋转
        //3.通过camera.getMatrix(matrix)，将camera对图像做的变化，关联到matrix上。
        //4通过matrix.post.pre，将变化的两个矩阵做修正。

        camera.save();
        camera.translate(-width * interpolatedTime, 0, 0);
        // The rotation runs from 90 degrees at time 0 to 0 at time 1, so the view starts edge-on.
        camera.rotateY(90 - 90 * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();

        matrix.postTranslate(width, height / 2);
        // The pre- and post-translate put the pivot at the middle of the left edge; at time 1 the
        // -width camera shift and the +width post-shift cancel out.
        matrix.preTranslate(0, -height / 2);
        t.getMatrix().postConcat(matrix);

    }
}
