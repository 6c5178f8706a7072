package com.bravinix.luna.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

// PLACEHOLDER (issue F)
public class ImageUtility {
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        return null;
    }
}
