/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by path, capped at an eighth of the
 * maximum heap.
 */
package gdut.bsx.videoreverser.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    LruCache<String, Bitmap> cache;

    private BitmapCache() {
        //用于Cache内容的最大值
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // The limit and sizeOf are both in bytes. A 256 MB heap allows 32 MB of pixels before the
        // least recently used entries are evicted.
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return byteSize(key, value);
            }

            protected int byteSize(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    private static class InstanceHolder {
        /**
         * Built on the first getInstance call, when the JVM initializes this holder class.
         */
        private static final BitmapCache INSTANCE = new BitmapCache();
    }

    public static BitmapCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void put(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
        // cache.size() here is the summed byte count, not the number of entries.
        LogUtils.logDebug("BitmapCache save + " + path + ", total cached " + cache.size());
    }

    public Bitmap get(String path) {
        return cache.get(path);
    }

}
