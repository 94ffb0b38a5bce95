package gdut.bsx.videoreverser.utils;

import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * @名称： ScreenUtils.java
 * @描述： 屏幕相关的工具类
 */
public class ScreenUtils {

    /**
     * dp转px单位
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dpToPx(Context context, int dpValue) {
        // At density 2.0, 16 dp becomes 32 px after rounding.
        return Math.round(dpValue * getDensity(context));
    }

    /**
     * 获取屏幕像素密度
     *
     * @param context
     * @return
     */
    private static float getDensity(Context context) {
        // Density is the logical density dpi over 160. A 320 dpi bucket gives 2.0.
        return (float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * 获取view在整个屏幕中的位置坐标
     *
     * @param view
     * @return
     */
    public static RectF getViewRect(View view) {
        int[] pos = new int[2];
        // Screen coordinates, not parent-relative. Before layout, width and height are 0.
        view.getLocationOnScreen(pos);
        return new RectF(pos[0], pos[1], pos[0] + view.getWidth(), pos[1] + view.getHeight());
    }
}
