/*
 * Draws a circular record button whose ring shows progress toward maxProgress, and notifies a
 * listener when progress equals that maximum. Callers set the maximum with startProgress, then
 * call setProgress repeatedly, and call resetProgress to clear it. Each of these only stores state
 * and invalidates, and all painting happens in onDraw. A reset is a one-draw flag: the next draw
 * paints a plain gray ring and clears the flag.
 */
package gdut.bsx.videoreverser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import gdut.bsx.videoreverser.CoreApp;
import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.utils.LogUtils;

/**
 * 录播Button，展示当前视频录播进度
 *
 */
public class CameraControlButton extends View {
    private int progress = 0;
    private int maxProgress = 100;
    private Paint strokePaint;
    private Paint fillPaint;
    private RectF arcBounds;
    /**
     * Set by resetProgress and cleared by the next onDraw, so the reset look lasts exactly one
     * draw.
     */
    private boolean resetPending = false;

    private RecordEndListener recordEndListener;

    public CameraControlButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CameraControlButton(Context context) {
        this(context, null);
    }

    private void initPaints() {
        strokePaint = new Paint();
        fillPaint = new Paint();
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // A non-square view is drawn in a square the size of its shorter side, anchored top-left.
        // For 200 by 150 the circle is centred at 75,75 with radius 74.5.
        if (width != height) {
            width = height = Math.min(width, height);
        }
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(10);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The arc box is inset by about half the 10px stroke so the ring stays inside the view.
        // For a 150 square it spans 5.8 to 143.5.
        arcBounds.left = 5 + 0.8F;
        arcBounds.top = 5 + 0.8F;
        arcBounds.right = width - 5 - 1.5F;
        arcBounds.bottom = height - 5 - 1.5F;

        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(10);
        fillPaint.setStyle(Paint.Style.FILL);
        // The idle or reset state uses the progress-accent fill, and the recording state uses the
        // dark primary fill.
        if (progress == 0 || resetPending) {
            fillPaint.setColor(ActivityCompat.getColor(CoreApp.getContext(), R.color.colorProgressAccent));
        }  else {
            fillPaint.setColor(ActivityCompat.getColor(CoreApp.getContext(), R.color.colorPrimaryDark));
        }
        canvas.drawCircle(width / 2, width / 2, width / 2 - 0.5F, fillPaint);
        if (resetPending) {
            LogUtils.logDebug("CameraControlButton 绘制背景");
            strokePaint.setColor(Color.GRAY);
            // After a reset the method draws a full gray ring and returns before the progress arc
            // and the end check.
            canvas.drawArc(arcBounds, -90, 360, false, strokePaint);
            resetPending = false;
            return;
        } else {
            strokePaint.setColor(Color.LTGRAY);
            canvas.drawArc(arcBounds, -90, 360, false, strokePaint);
        }

        LogUtils.logDebug("CameraControlButton 绘制圆圈进度条 progress " + progress);
        // For progress 30 of 100, percent is 0.3, and the arc sweeps 108 degrees clockwise from
        // twelve o'clock.
        if (progress > 0 && progress < maxProgress) {
            strokePaint.setColor(ActivityCompat.getColor(CoreApp.getContext(), R.color.colorAccent));
            float percent = (float)progress / maxProgress;
            canvas.drawArc(arcBounds, -90, 360 * percent, false, strokePaint);
        } else if (progress == 0) {
            strokePaint.setColor(Color.TRANSPARENT);
            canvas.drawArc(arcBounds, -90, 360, false, strokePaint);
        } else if (progress == maxProgress ) {
            if (recordEndListener != null) {
                recordEndListener.onRecordEnd();
            }
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void resetProgress() {
        progress = 0;
        resetPending = true;

        invalidate();
    }

    /**
     * Starts a new run: it clears progress and any pending reset, and sets the value that counts
     * as complete.
     */
    public void startProgress(int maxValue) {
        progress = 0;
        maxProgress = maxValue;
        resetPending = false;
        invalidate();
    }

    public void setOnRecordEndListener(RecordEndListener listener) {
        this.recordEndListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press only forces a redraw. Click handling stays with the base class.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public interface RecordEndListener {
        void onRecordEnd();
    }
}
