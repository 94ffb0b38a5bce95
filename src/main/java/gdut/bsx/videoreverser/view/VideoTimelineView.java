/*
 * Draws a video's thumbnail strip with draggable start and end handles and a play-progress bar,
 * and holds the selection as fractions of the duration. setVideoPath opens a
 * MediaMetadataRetriever and reads the duration in milliseconds. The first onDraw with no frames
 * and no task starts extractFrame(0), and each finished frame task appends its bitmap and starts
 * the next index, so thumbnails load one after another. Dragging moves leftProgress or
 * rightProgress and reports the matching millisecond time to the listener. clearFrames empties the
 * strip so the next draw rebuilds it, and updatePlayPosition moves the progress fill from any
 * thread.
 */
package gdut.bsx.videoreverser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import gdut.bsx.videoreverser.CoreApp;
import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.utils.LogUtils;
import gdut.bsx.videoreverser.utils.ScreenUtils;
import gdut.bsx.videoreverser.utils.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 自定义前后拖动的时间轴
 */

@SuppressWarnings("unused")
public class VideoTimelineView extends View {

    private static final Object LOCK = new Object();

    Drawable leftArrow, rightArrow;
    private Paint whitePaint, selectionPaint;

    private int textY;
    private int frameTop;
    private int frameBottom;

    private Paint progressPaint;

    Rect tempRect = new Rect();

    /**
     * Length in milliseconds, taken from the retriever's duration metadata; it keeps its previous
     * value if reading fails.
     */
    private long videoDuration = 0L;
    /**
     * Selection edges as fractions of the usable width and of the duration, where 0 is the start
     * and 1 the end; dragging keeps the left edge no further right than the right edge.
     */
    private float leftProgress = 0.0f;
    private float rightProgress = 1.0f;
    private boolean leftDragging = false;
    private boolean rightDragging = false;
    /**
     * Pixel distance between the touch point and the grabbed handle at ACTION_DOWN; each move
     * subtracts it so the handle does not jump under the finger.
     */
    private float touchOffset = 0.0f;

    private MediaMetadataRetriever retriever = null;
    private OnProgressChangeListener progressListener = null;

    /**
     * Thumbnails in slot order; an entry can be null when a frame could not be read, and it still
     * takes up a slot.
     */
    private ArrayList<Bitmap> frames = new ArrayList<>();

    /**
     * The most recently started extraction task; null means none has started since creation or
     * clearFrames, and onDraw uses that as its signal to begin extraction.
     */
    private AsyncTask<Integer, Integer, Bitmap> frameTask = null;

    /**
     * Milliseconds of video between consecutive thumbnails, plus the slot size in pixels and the
     * slot count, all set when extraction starts at index 0.
     */
    private long timePerFrame = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int frameCount = 0;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

    /**
     * Play head as a fraction of the duration, capped at rightProgress when drawn.
     */
    private float playPosition = 0.0f;
    private boolean playing = false;

    public interface OnProgressChangeListener {
        /**
         * left is true for the start handle; progress is that handle's time in milliseconds, sent
         * on every move.
         */
        void onProgressChanged(boolean left, long progress);
    }

    public VideoTimelineView(Context context) {
        super(context);
        initView(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    /**
     * 进行一系列的view初始化
     */
    private void initView(Context context) {

        leftArrow = ContextCompat.getDrawable(context, R.mipmap.left_arrow);
        rightArrow = ContextCompat.getDrawable(context, R.mipmap.right_arrow);
        selectionPaint = new Paint();
        selectionPaint.setColor(ActivityCompat.getColor(CoreApp.getContext(), R.color.colorAccent));
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG); //ANTI_ALIAS_FLAG：抗锯齿的标志
        whitePaint.setColor(Color.WHITE);  // 白色的画笔

        // 前进后退箭头的文字的画笔
        textPaint.setColor(ActivityCompat.getColor(CoreApp.getContext(), R.color.colorAccent));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER); // 文字居中对齐

        int textSize = getResources().getDimensionPixelSize(R.dimen.font_size_small);
        textPaint.setTextSize(textSize);
        // The thumbnail band starts at textY, which is the text size plus a 3dp gap, so the time
        // labels sit above it; the band is one frame_height_timeline tall, the same height
        // extractFrame uses for thumbnails.
        textY = textSize + ScreenUtils.dpToPx(getContext(), 3);
        frameTop = textY;
        frameBottom = frameTop + getResources().getDimensionPixelOffset(R.dimen.frame_height_timeline);
        progressPaint = new Paint();
        progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progressPaint.setColor(ActivityCompat.getColor(CoreApp.getContext(), R.color.colorProgressAccent));
        progressPaint.setStrokeWidth(ScreenUtils.dpToPx(getContext(), 1));
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    /**
     * This does not redraw on its own; the new values appear on the next draw.
     */
    public void resetProgress() {
        leftProgress = 0;
        rightProgress = 1f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 回调到该方法的时候，getMeasuredWidth()才能获取到该view的宽度
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height is the frame band plus one small-font line, capped by the parent's size for
        // EXACTLY or AT_MOST specs; the width stays as super measured it.
        int height = frameBottom + getResources().getDimensionPixelSize(R.dimen.font_size_small);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (heightMode != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (!isEnabled()) {
            return false;
        }

        if (ev == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        // A 16dp border on each side leaves measureWidth pixels for the range; with measureWidth
        // 1000 and 16dp as 48px, leftProgress 0.25 gives startX 298.
        int measureWidth = getMeasuredWidth() - ScreenUtils.dpToPx(getContext(), 32);
        // progress的实际使用宽度是measureWidth
        int startX = (int) (measureWidth * leftProgress) + ScreenUtils.dpToPx(getContext(), 16);
        int endX = (int) (measureWidth * rightProgress) + ScreenUtils.dpToPx(getContext(), 16);

        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            int thumbWidth = ScreenUtils.dpToPx(getContext(), 20);
            // 如果与左边的拖动位置重合（允许误差）
            if(startX - thumbWidth <= x && x <= startX + thumbWidth / 4  && y >= 0 && y <= getMeasuredHeight()) {
                leftDragging = true;
                touchOffset = (int) (x - startX);
                getParent().requestDisallowInterceptTouchEvent(true); // true表示不要让父容器拦截
                invalidate();
                return true;
            } else if (endX - thumbWidth / 4 <= x && x <= endX + thumbWidth && y >= 0 && y <= getMeasuredHeight()) { // 与右边的拖动位置重合（允许误差）
                rightDragging = true;
                touchOffset = (int) (x - endX);
                getParent().requestDisallowInterceptTouchEvent(true); // true表示不要让父容器拦截
                invalidate();
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            if (leftDragging) {
                int currentDragPosX = (int) (x - touchOffset);
                // 不能向左超过边界线
                if (currentDragPosX < ScreenUtils.dpToPx(getContext(), 16)) {
                    currentDragPosX = ScreenUtils.dpToPx(getContext(), 16);
                } else if (currentDragPosX > endX) {
                    currentDragPosX = endX;
                }
                // Converts the clamped pixel back to a fraction: position 548 with a 48px border
                // and measureWidth 1000 gives 0.5, reported as 5000 ms for a 10000 ms video.
                leftProgress = (float) (currentDragPosX - ScreenUtils.dpToPx(getContext(), 16)) / (float) measureWidth;
                if (progressListener != null) {
                      progressListener.onProgressChanged(true, (long) (leftProgress * videoDuration));
                }
                invalidate();
                return true;
            } else if (rightDragging) {
                int currentDragPosX =  (int) (x - touchOffset);
                // Clamping between startX and the right border keeps rightProgress between
                // leftProgress and 1.
                if (currentDragPosX < startX) {
                    currentDragPosX = startX;
                } else if (currentDragPosX > ScreenUtils.dpToPx(getContext(), 16)
                        + measureWidth) {
                    currentDragPosX = ScreenUtils.dpToPx(getContext(), 16)
                            + measureWidth;
                }
                rightProgress = (float) (currentDragPosX - ScreenUtils.dpToPx(getContext(), 16)) / (float) measureWidth;
                if(progressListener != null) {
                    progressListener.onProgressChanged(false, (long) (rightProgress * videoDuration));
                }
                invalidate();
                return true;
            }

        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {

            // Release or cancel is consumed only when a handle was grabbed; the drag flags reset
            // here so the next ACTION_DOWN tests the hit zones again.
            if (leftDragging) {
                leftDragging = false;
                return true;
            } else if (rightDragging) {
              rightDragging = false;
              return true;
            }
        }

        // Touches that miss both handles return false; on ACTION_DOWN this means the view gets no
        // later events for that gesture.
        return false;
    }

    public void setVideoPath(String path) {
        // Any previous source is released before a new retriever replaces it.
        if(retriever != null) {
            try {
                retriever.release();
            } catch (IOException e) {
                LogUtils.logError(e.toString());
            }
            retriever = null;
        }

        retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(path);
            // If the path cannot be opened or the duration cannot be read, the exception is logged
            // and videoDuration keeps its earlier value.
            videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }catch (Exception e){
            LogUtils.logError(e.toString());
        }

        // The thumbnail strip is left as it is; calling clearFrames makes the next draw extract
        // frames from this source.
        resetProgress();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressListener = listener;
    }

    /**
     *    用AsyncTask在异步线程来提取需要的帧
     */
    private void extractFrame(final int frameIndex) {

        if(retriever != null) {

            // The slot layout is computed once per strip, at index 0: 1000px of space and a 150px
            // frame height give frameCount 6 and frameWidth ceil(166.7)=167, and for a 12000 ms
            // video timePerFrame is 2000 ms.
            if (frameIndex == 0) {
                frameHeight = getResources().getDimensionPixelOffset(R.dimen.frame_height_timeline);
                frameCount = (getMeasuredWidth() - ScreenUtils.dpToPx(getContext(), 16)) / frameHeight; // frameCount表示做多能放好多帧
                frameWidth = (int) Math.ceil((float)(getMeasuredWidth() - ScreenUtils.dpToPx(getContext(), 16)) / (float)frameCount);
                timePerFrame = videoDuration / frameCount;
            }

            frameTask = new AsyncTask<Integer, Integer, Bitmap>() {

                final VideoTimelineView timeline = VideoTimelineView.this;

                // Index of the frame this task decodes; addFrame reads it again to choose the next
                // index.
                private int index = 0;

                @Override
                protected Bitmap doInBackground(Integer... params) {
                    return decodeFrame(params);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    addFrame(bitmap);
                }

                protected Bitmap decodeFrame(Integer... params) {
                    index = params[0];
                    Bitmap result = null;

                    if (!isCancelled()) {

                        Bitmap bitmap;
                        try {
                            // getFrameAtTime takes microseconds, hence the multiply by 1000 on the
                            // millisecond offset; OPTION_NEXT_SYNC picks the sync frame at or
                            // after that time.
                            bitmap = timeline.retriever.getFrameAtTime(timeline.timePerFrame * index * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                        try {
                            if (!isCancelled() && bitmap != null) {
                                // Draws a center-crop: the larger scale makes the frame cover the
                                // slot, and the overflow falls outside the result bitmap. A
                                // 1920x1080 frame in a 167x150 slot is scaled by 150/1080 to
                                // 266x150, placed at left -49 and top 0.
                                result = Bitmap.createBitmap(timeline.frameWidth, timeline.frameHeight, bitmap.getConfig());
                                Canvas canvas = new Canvas(result);
                                // 第一步，找出宽，高的比例
                                float scaleX = (float) timeline.frameWidth / (float) bitmap.getWidth();
                                float scaleY = (float) timeline.frameHeight / (float) bitmap.getHeight();
                                //第二步，按比例大的拉缩
                                float scale = scaleX > scaleY ? scaleX : scaleY;
                                //第三步，算出缩放后需要左上移动的像素，否则视频不会居中
                                int w = (int) (bitmap.getWidth() * scale);
                                int h = (int) (bitmap.getHeight() * scale);
                                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); //计算缩放前的区域
                                int left = (timeline.frameWidth - w) / 2;
                                int top = (timeline.frameHeight - h) / 2;
                                Rect destRect = new Rect(left, top, left + w, top + h); //计算缩放区域

                                canvas.drawBitmap(bitmap, srcRect, destRect, null);

                                // The full-size source is recycled once it has been copied; only
                                // the slot-sized bitmap is kept.
                                bitmap.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 缩放失败时返回原始帧
                            return bitmap;
                        }
                    }

                    return result;
                }

                protected void addFrame(Bitmap bitmap) {
                    if(!isCancelled()) {
                        // A null bitmap is added too, so later frames keep their slot positions.
                        timeline.frames.add(bitmap);
                        timeline.invalidate();
                        // Chains to the next index, so indices run from 0 through frameCount and
                        // only one decode runs at a time.
                        if (index < timeline.frameCount) {
                            timeline.extractFrame(index + 1);
                        }
                    }
                }
            };
            // The index travels as the first parameter; decodeFrame reads only params[0].
            frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, frameIndex, null, null);  //THREAD_POOL_EXECUTOR是定义好的线程池执行器或说执行服务
        }
    }

    /**
     * Recycles every thumbnail, empties the list and cancels the running task; frameTask then
     * becomes null, so the next onDraw restarts extraction at index 0.
     */
    public void clearFrames() {
        for (Bitmap b : frames) {
            if(b != null) {
                b.recycle();
            }
        }
        frames.clear();
        if(frameTask != null) {
            frameTask.cancel(true);
            frameTask = null;
        }
        invalidate();
    }

    /**
     * 重写绘制方法
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // 可以用来显示帧的区域宽是measureWidth
        int measureWidth = getMeasuredWidth() - ScreenUtils.dpToPx(getContext(), 36);
        // startX和endX去掉border的16dp就是在播放条上的实际位置。
        int startX = (int) (measureWidth * leftProgress) + ScreenUtils.dpToPx(getContext(), 16);
        int endX = (int) (measureWidth * rightProgress) + ScreenUtils.dpToPx(getContext(), 16);

        canvas.save();
        // The clip keeps the thumbnails and selection frame inside the band, from the left border
        // to 20dp past measureWidth; the arrows and labels are drawn after restore and so are not
        // clipped.
        canvas.clipRect(ScreenUtils.dpToPx(getContext(), 16), // 新建一个区域，当往画布上绘制内容，会看见画布从左边的border开始往画
                frameTop,
                ScreenUtils.dpToPx(getContext(), 20) + measureWidth,
                frameBottom + ScreenUtils.dpToPx(getContext(), 2));

        // The first draw after creation or clearFrames starts extraction; later draws paint
        // whatever thumbnails have arrived, each at 16dp plus its slot number times frameWidth.
        if (frames.isEmpty() && frameTask == null) {
            extractFrame(0);
        } else {
            int slot = 0;
            for (Bitmap b : frames) {
                if (b != null) {
                    canvas.drawBitmap(b, ScreenUtils.dpToPx(getContext(), 16) + frameWidth * slot, frameTop , null);  // ScreenUtils.dpToPx(getContext(), 16)表示border右边的空间
                }
                slot++;
            }
        }

        // The selection is drawn as a 5dp bar at startX, a 5dp bar around endX, and 2dp strips
        // along the top and bottom of the band.
        canvas.drawRect(startX,
                frameTop,
                startX + ScreenUtils.dpToPx(getContext(), 5),
                frameBottom + ScreenUtils.dpToPx(getContext(), 2),
                selectionPaint);   // selectionPaint是画笔，用来画选段的左右边框

        canvas.drawRect(endX - ScreenUtils.dpToPx(getContext(), 1),
                frameTop,
                endX + ScreenUtils.dpToPx(getContext(), 4),
                frameBottom + ScreenUtils.dpToPx(getContext(), 2),
                selectionPaint);  // 上面是画左右边框

        canvas.drawRect(startX + ScreenUtils.dpToPx(getContext(), 2),
                frameTop,
                endX + ScreenUtils.dpToPx(getContext(), 4),
                frameTop + ScreenUtils.dpToPx(getContext(), 2),
                selectionPaint); //画上边框

        canvas.drawRect(startX + ScreenUtils.dpToPx(getContext(), 2),
                frameBottom,
                endX + ScreenUtils.dpToPx(getContext(), 4),
                frameBottom + ScreenUtils.dpToPx(getContext(), 2),
                selectionPaint);  //画下边框

         // 下面是处理播放条的滚动
         if(playPosition >= rightProgress) {
             // The play head never passes the end handle; the field itself is overwritten, so the
             // cap persists after this draw.
             playPosition = rightProgress;
         }

        // The fill runs from the start handle to the play head and is skipped while either the
        // play head or the end handle is at 0.
        int playX = (int) (measureWidth * playPosition);

        if(playPosition > 0 && rightProgress > 0) {
            canvas.drawRect(startX,
                    frameTop,
                    playX + ScreenUtils.dpToPx(getContext(), 16),
                    frameBottom + ScreenUtils.dpToPx(getContext(), 2),
                    progressPaint);
        }

        canvas.restore();

        // The arrow drawables are placed around each handle and cover the middle two thirds of the
        // band height, plus 2dp.
        leftArrow.setBounds(
                (startX - ScreenUtils.dpToPx(getContext(), 19)),
                frameTop + ((frameBottom - frameTop) / 6),
                (ScreenUtils.dpToPx(getContext(), 13) + startX),
                frameTop + ((frameBottom - frameTop) * 5 / 6) + ScreenUtils.dpToPx(getContext(), 2));

        leftArrow.draw(canvas);

        rightArrow.setBounds(
                endX - ScreenUtils.dpToPx(getContext(), 16),
                frameTop + ((frameBottom - frameTop)/6),
                ScreenUtils.dpToPx(getContext(), 30) + endX,
                frameTop + ((frameBottom - frameTop) * 5 / 6) + ScreenUtils.dpToPx(getContext(), 2));

        rightArrow.draw(canvas);

        // 在左箭头上，写左边的时间；右箭头上，写右边的时间
        canvas.drawText(SystemUtils.formatDuration((long)(leftProgress * videoDuration)), ScreenUtils.dpToPx(getContext(), 30), textY - textPaint.getTextSize()/2, textPaint);
        // The start and end times are drawn at fixed x positions, half a text size above textY.
        // The centered middle label shows the selected length, so 0.25 to 0.75 of a 12000 ms video
        // gives 6000 ms.
        canvas.drawText(SystemUtils.formatDuration((long)(rightProgress * videoDuration)), ScreenUtils.dpToPx(getContext(), 10) + measureWidth, textY - textPaint.getTextSize()/2, textPaint);
        // textY -textPaint.getTextSize()/2就是去出文字影响的高度
        // 画中间的时间
        canvas.drawText(SystemUtils.formatDuration((long) ((rightProgress - leftProgress) * videoDuration)), getWidth()/2, textY -textPaint.getTextSize()/2, textPaint);
    }

    /**
     * 设置播放位置
     * @param position 播放位置（毫秒）
     */
    public void updatePlayPosition(long position) {
        // A negative position resets the play head to 0 without asking for a redraw.
        if(position < 0){
            position = 0;
            playPosition = position;
        }else {
            if (position > videoDuration) {
                position = videoDuration;
            }
            // Positions above the duration count as 1, and 3000 ms of a 12000 ms video gives 0.25.
            playPosition = (float)position / (float) videoDuration; //playposition占得比例
            postInvalidate();  //非UI线程调用
        }
    }
}
