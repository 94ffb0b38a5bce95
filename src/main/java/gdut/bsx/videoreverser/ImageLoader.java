/*
 * Passes image loading straight to Glide: with returns Glide's RequestManager for the given
 * Context and adds nothing else.
 */
package gdut.bsx.videoreverser;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * @ClassName: ImageLoader
 * @Description: 图片加载入口, 交给 Glide
 */
public class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
