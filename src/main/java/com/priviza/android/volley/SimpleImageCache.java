package com.priviza.android.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * In-memory bitmap cache for an ImageLoader, bounded to an eighth of the heap by bitmap size.
 */
public class SimpleImageCache implements ImageLoader.ImageCache {

    // ImageLoader keys are "#W<width>#H<height>#S<scale type ordinal>" followed by the url.
    private static final Pattern KEY_PREFIX = Pattern.compile("#W-?\\d+#H-?\\d+#S\\d+");

    private final LruCache<String, Bitmap> cache;

    public SimpleImageCache() {
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    /**
     * Returns a cached bitmap for the url at any size or scale type, or null when none is cached.
     */
    public Bitmap findBitmap(String url) {
        if (url == null) return null;

        for (Map.Entry<String, Bitmap> entry : cache.snapshot().entrySet()) {
            String key = entry.getKey();
            if (key.endsWith(url)
                    && KEY_PREFIX.matcher(key.substring(0, key.length() - url.length())).matches()) {
                return entry.getValue();
            }
        }
        return null;
    }
}
