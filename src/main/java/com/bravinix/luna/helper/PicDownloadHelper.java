package com.bravinix.luna.helper;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.bravinix.luna.view.Circle;

// PLACEHOLDER (issue F)
public class PicDownloadHelper {
    public PicDownloadHelper(View contentView, WebView gif, Circle circle, String url) {
    }

    public PicDownloadHelper(WebView large, Bitmap bitmap, Circle circle, String url) {
    }

    public static String getPath(String url) {
        return null;
    }

    public static String getDownloadPath(String url) {
        return null;
    }

    public static void copyFile(String from, String to) {
    }

    public static void writeBackToSDCard(String url, Bitmap bitmap) {
    }
}
