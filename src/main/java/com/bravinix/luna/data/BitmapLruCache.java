/*
 * Volley image cache backed by an LruCache keyed by URL. sizeOf makes the limit count bytes rather
 * than entries, so the least recently used bitmaps are evicted once their total passes maxSize.
 */
package com.bravinix.luna.data;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of decoded bitmaps, sized in bytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // For example, a 100×100 ARGB_8888 bitmap has 400 bytes per row and counts as 40,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
