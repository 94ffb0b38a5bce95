/*
 * Paints a background rectangle, then works inside rect. It draws either a circle at rect's center
 * or another view placed through a translate, scale and rotate transform.
 */
package gdut.bsx.videoreverser.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * @名称： BaseView.java
 */
public class BaseView extends View {
    private Paint backgroundPaint = new Paint();
    private boolean hidden;
    float rotation;
    float scaleX, scaleY;
    private View view;
    private Rect rect;
    /**
     * Reset and reused on every frame, so onDraw allocates no new matrix.
     */
    Matrix matrix = new Matrix();
    private Paint circlePaint = new Paint();
    private float radius;

    public BaseView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getBottom(), backgroundPaint);
        // rect must be set before the first draw.
        if (hidden || view == null) {
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, circlePaint);
        } else {
            // save and restore keep the concatenated matrix from affecting anything drawn later on
            // this canvas.
            canvas.save();
            {
                matrix.reset();
                // The translation is applied first. Scaling and rotation then pivot on rect's
                // center in canvas coordinates rather than on the child view's origin.
                matrix.postTranslate(rect.left, rect.top);
                matrix.postScale(scaleX, scaleY, rect.centerX(), rect.centerY());
                matrix.postRotate(rotation, rect.centerX(), rect.centerY());
                canvas.concat(matrix);
                view.draw(canvas);
            }
            canvas.restore();
        }
    }

    public void setRect(Rect fromRect) {
        this.rect = fromRect;
    }
}
