/*
 * Keeps one process-wide Volley RequestQueue with a disk cache and builds ImageLoaders on it. The
 * queue is created lazily and started once. The shared loader is also built once, and it keeps a
 * SimpleImageCache that findBitmap reads. Its image requests pass headers and params through the
 * stored ImageRequestModifier and report each raw response to it before decoding.
 * createLocalLoader uses the same queue, but with a fresh memory cache and no modifier.
 */
package com.priviza.android.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.util.Map;

public class ImageLoaderFactory {

    /**
     * Lets callers rewrite headers and params of shared-loader image requests and watch raw
     * responses; whatever the methods return is what gets used.
     */
    public static interface ImageRequestModifier {

        void onNetworkResponse(NetworkResponse resp);

        Map<String, String> onUpdateHeaders(Map<String, String> headers);

        Map<String, String> onUpdateParams(Map<String, String> params);
    }

    private static final Object CREATION_LOCK = new Object();

    /**
     * volatile so the unlocked read in getRequestQueue sees a fully built queue.
     */
    private static volatile RequestQueue requestQueue;
    private static SimpleImageCache cache;
    private static ImageLoader loader;
    /**
     * The default passes everything through unchanged, so createLoader(Context) differs from a
     * plain ImageLoader only in RGB_565 decoding.
     */
    private static ImageRequestModifier requestModifier = new ImageRequestModifier() {

        @Override
        public void onNetworkResponse(NetworkResponse resp) {
            // do nothing
        }

        @Override
        public Map<String, String> onUpdateHeaders(Map<String, String> h) {
            return h;  // return parameter as-is
        }

        @Override
        public Map<String, String> onUpdateParams(Map<String, String> p) {
            return p;  // return parameter as-is
        }
    };


    /**
     * Double-checked: once the queue exists no lock is taken, and the locked recheck stops two
     * threads from each building and starting a queue. Only the first Context passed is used.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            synchronized(CREATION_LOCK) {
                if (requestQueue == null) {
                    requestQueue = newRequestQueue(context);
                }
            }
        }
        return requestQueue;
    }

    private static RequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");

        BasicNetwork network = new BasicNetwork(new HurlStack());
        // 52428800 bytes is 50 MiB (50 × 1024 × 1024), the disk cache's size limit, under a
        // "volley" folder in the app cache directory.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, 52428800), network);
        queue.start();
        return queue;
    }

    public static ImageLoader createLoader(Context c) {
        return createLoader(c, requestModifier);
    }

    public static ImageLoader createLoader(Context c, ImageRequestModifier modifier) {
        // Only the first call stores the modifier and builds the loader; later calls return that
        // loader and their modifier argument is not applied.
        if (loader == null) {
            requestModifier = modifier;
            // The cache goes into the static field inline so findBitmap can search the shared
            // loader's cache.
            loader = new ImageLoader(getRequestQueue(c), cache = new SimpleImageCache()) {

                @Override
                protected Request<Bitmap> makeImageRequest(final String url,
                        int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {

                    // RGB_565 uses two bytes per pixel with no alpha; results go to ImageLoader's
                    // callbacks keyed by cacheKey.
                    return new NetImageRequest(url, bitmap -> onGetImageSuccess(cacheKey, bitmap),
                            maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, error -> onGetImageError(cacheKey, error), requestModifier) {

                        @Override
                        protected Response<Bitmap> parseNetworkResponse(NetworkResponse resp) {
                            // Reads the static modifier on Volley's worker thread, then lets
                            // ImageRequest decode the bitmap.
                            requestModifier.onNetworkResponse(resp);
                            return super.parseNetworkResponse(resp);
                        }
                    };
                }
            };
        }
        return loader;
    }

    public static Bitmap findBitmap(String url) {
        SimpleImageCache imageCache = cache;
        // Read once into a local so the check and the call see the same reference; null until
        // createLoader has run.
        return (imageCache != null) ? imageCache.findBitmap(url) : null;
    }

    // Loader with its own cache and without the request modifier.
    public static ImageLoader createLocalLoader(Context c) {
        // Each call makes a new loader and cache, which are not shared with other loaders or
        // visible to findBitmap.
        return new ImageLoader(getRequestQueue(c), new SimpleImageCache());
    }

    private static class NetImageRequest extends ImageRequest {

        private ImageRequestModifier modifier;

        public NetImageRequest(String url, Response.Listener<Bitmap> listener,
                int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig,
                Response.ErrorListener errorListener, ImageRequestModifier modifier) {
            super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
            this.modifier = modifier;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // The modifier receives Volley's default params, and its return value replaces them;
            // headers below work the same way.
            return modifier.onUpdateParams(super.getParams());
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return modifier.onUpdateHeaders(super.getHeaders());
        }
    }

}
