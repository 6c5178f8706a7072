/*
 * Saves avatar bitmaps as PNG files in the app's external cache directory and reads them back.
 * FileCache.put writes a file for a key, getFile gives the path for that key, and
 * BitmapHelper.getBitmap decodes such a path. The classes share only that path, so the key passed
 * to put must be passed unchanged to getFile to read the image.
 */
package com.bravinix.luna.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravinix.luna.LunaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the signed-in user's avatar on disk between runs.
 */
public class UserInfoCache {

    public static class BitmapHelper {
        /**
         * Null when the file is missing or can't be decoded.
         */
        public static Bitmap getBitmap(File file) {
            if (file == null || !file.exists()) {
                return null;
            }
            return BitmapFactory.decodeFile(file.getPath());
        }
    }

    public static class FileCache {
        private final File mDir;

        private FileCache(File dir) {
            mDir = dir;
        }

        public static FileCache newInstance() {
            return new FileCache(CacheUtility.getExternalCacheDir(LunaApplication.getContext()));
        }

        public File getFile(String key) {
            return new File(mDir, key);
        }

        public void put(String key, Bitmap bitmap) {
            mDir.mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(getFile(key));
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
