/*
 * Finds the app's external cache directory, using the platform call when the API level has it and
 * otherwise building the conventional path under external storage.
 */
package com.bravinix.luna.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class CacheUtility {

    public static File getExternalCacheDir(Context context) {
        final File dir;

        if (hasExternalCacheDir()) {
            dir = context.getExternalCacheDir();
        }
        else {
            String cacheDirPath = "/Android/data/" + context.getPackageName()
                    + "/cache/";
            dir = new File(Environment.getExternalStorageDirectory().getPath()
                    + cacheDirPath);
        }
        return dir;
    }

    /**
     * Context.getExternalCacheDir exists from API level 8, so only older levels take the
     * hand-built path.
     */
    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= 8;
    }
}
