/*
 * Full-screen overlay on an Activity's content view that draws another view as a 12 by 12 grid of
 * colored squares flying apart and fading. explode snapshots the view and samples one pixel per
 * cell. It places the pieces at the view's position relative to this overlay and gives each a
 * random velocity. A one-second animator then advances a per-explosion fraction, which onDraw uses
 * to move, shrink and fade the pieces.
 */
package gdut.bsx.videoreverser.view.explosion;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 覆盖在 Activity 内容之上的图层, 把 View 拆成碎片飞散并淡出
 */
public class ExplosionField extends View {
    private static final int PIECES_PER_SIDE = 12;
    private static final long DURATION = 1000;

    private final List<Explosion> explosions = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    private static class Piece {
        int color;
        float x, y, size, velocityX, velocityY;
    }

    private static class Explosion {
        final Piece[] pieces = new Piece[PIECES_PER_SIDE * PIECES_PER_SIDE];
        float fraction;
    }

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach(Activity activity) {
        ViewGroup content = activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField explosionField = new ExplosionField(activity);
        content.addView(explosionField, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return explosionField;
    }

    public void explode(View view) {
        // A view that has not been laid out has no pixels to sample, and createBitmap rejects a
        // zero size.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Rect bounds = new Rect();
        // The visible rect is in window coordinates; subtracting this overlay's own window
        // position converts it into the coordinates onDraw uses.
        view.getGlobalVisibleRect(bounds);
        int[] location = new int[2];
        getLocationInWindow(location);
        bounds.offset(-location[0], -location[1]);

        final Explosion explosion = new Explosion();
        float pieceWidth = (float) view.getWidth() / PIECES_PER_SIDE;
        float pieceHeight = (float) view.getHeight() / PIECES_PER_SIDE;
        for (int row = 0; row < PIECES_PER_SIDE; row++) {
            for (int column = 0; column < PIECES_PER_SIDE; column++) {
                Piece piece = new Piece();
                // Each piece takes the top-left pixel of its cell: for a 240 px wide view, column
                // 3 samples x = 60.
                piece.color = bitmap.getPixel((int) (column * pieceWidth), (int) (row * pieceHeight));
                piece.x = bounds.left + column * pieceWidth;
                piece.y = bounds.top + row * pieceHeight;
                piece.size = Math.max(pieceWidth, pieceHeight);
                // At fraction 1 a piece has moved up to half the view width either way
                // horizontally and up to the full view height either way vertically.
                piece.velocityX = (random.nextFloat() - 0.5f) * view.getWidth();
                piece.velocityY = (random.nextFloat() - 0.5f) * view.getHeight() * 2;
                explosion.pieces[row * PIECES_PER_SIDE + column] = piece;
            }
        }
        bitmap.recycle();
        explosions.add(explosion);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            explosion.fraction = (float) animation.getAnimatedValue();
            // At the final value the explosion leaves the list, and the invalidate that follows
            // redraws without it.
            if (explosion.fraction >= 1f) {
                explosions.remove(explosion);
            }
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Explosion explosion : explosions) {
            for (Piece piece : explosion.pieces) {
                float left = piece.x + piece.velocityX * explosion.fraction;
                float top = piece.y + piece.velocityY * explosion.fraction;
                // At fraction 0.5 a piece has moved half its velocity, is half its size, and has
                // alpha 127.
                float size = piece.size * (1f - explosion.fraction);
                paint.setColor(piece.color);
                paint.setAlpha((int) (255 * (1f - explosion.fraction)));
                canvas.drawRect(left, top, left + size, top + size, paint);
            }
        }
    }
}
