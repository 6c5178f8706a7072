/*
 * Holds one Volley RequestQueue for the whole process, with a disk cache in the app's cache
 * directory. It also holds an ImageLoader that shares the queue with the in-memory bitmap cache.
 * Static initialisation builds the queue, the cache and the loader in that order and starts the
 * queue, so the first use of any member makes all of them ready. Callers tag requests so they can
 * be cancelled as a group, as BaseFragment does on destroy.
 */
package com.bravinix.luna.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.bravinix.luna.LunaApplication;

import java.io.File;

/**
 * The process-wide Volley queue, and the image loader over the shared bitmap cache.
 */
public class RequestManager {
    /**
     * The disk cache lives in a volley folder under the app cache directory.
     * LunaApplication.getContext() must already return a context when this class is first used.
     */
    public static RequestQueue mRequestQueue = new RequestQueue(
            new DiskBasedCache(new File(LunaApplication.getContext().getCacheDir(), "volley")),
            new BasicNetwork(new HurlStack()));
    /**
     * One eighth of the heap limit, in bytes. For example, with a 64 MB maxMemory the cache holds
     * up to 8 MB of bitmaps.
     */
    public static BitmapLruCache bitmapLruCache =
            new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 8));
    public static ImageLoader mImageLoader = new ImageLoader(mRequestQueue, bitmapLruCache);

    static {
        mRequestQueue.start();
    }

    private RequestManager() {
    }

    public static void addRequest(Request<?> request, Object tag) {
        // A null tag leaves the request untagged, so cancelAll cannot reach it.
        if (tag != null) {
            request.setTag(tag);
        }
        mRequestQueue.add(request);
    }

    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public static ImageLoader.ImageContainer loadImage(String url, ImageLoader.ImageListener listener) {
        return mImageLoader.get(url, listener);
    }

    public static ImageLoader.ImageContainer loadImage(String url, ImageLoader.ImageListener listener,
                                                       int maxWidth, int maxHeight) {
        // Volley scales the bitmap down to fit within maxWidth by maxHeight, and both sizes are
        // part of its cache key.
        return mImageLoader.get(url, listener, maxWidth, maxHeight);
    }

    /**
     * Shows the default drawable until the bitmap arrives, and the error drawable if it fails.
     */
    public static ImageLoader.ImageListener getImageListener(final ImageView view,
            final Drawable defaultImageDrawable, final Drawable errorImageDrawable) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Called once at once, with a null bitmap if the image is not cached, and again
                // when the image arrives. The null case shows the default drawable meanwhile.
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (defaultImageDrawable != null) {
                    view.setImageDrawable(defaultImageDrawable);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // With no error drawable, whatever was shown before stays, including the default
                // if there was one.
                if (errorImageDrawable != null) {
                    view.setImageDrawable(errorImageDrawable);
                }
            }
        };
    }
}
