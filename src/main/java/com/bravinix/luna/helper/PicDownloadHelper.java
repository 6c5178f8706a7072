package com.bravinix.luna.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.utils.CacheUtility;
import com.bravinix.luna.utils.TaskUtility;
import com.bravinix.luna.view.Circle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Puts a GIF or a large picture in the cache as a file and shows that file in a WebView.
 */
public class PicDownloadHelper {

    /**
     * Downloads the GIF in the background; the page's tag becomes "true" once it is shown.
     */
    public PicDownloadHelper(final View contentView, final WebView gif, final Circle circle, final String url) {
        TaskUtility.executeAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    InputStream in = new URL(url).openStream();
                    write(in, getPath(url));
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                circle.setVisibility(View.GONE);
                circle.stopThread();
                if (ok) {
                    gif.loadUrl("file://" + getPath(url));
                    contentView.setTag("true");
                }
            }
        });
    }

    /**
     * Writes the decoded picture to the cache in the background and shows the file.
     */
    public PicDownloadHelper(final WebView large, final Bitmap bitmap, final Circle circle, final String url) {
        TaskUtility.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                writeBackToSDCard(url, bitmap);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                circle.setVisibility(View.GONE);
                circle.stopThread();
                large.loadUrl("file://" + getPath(url));
            }
        });
    }

    private static String getName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getPath(String url) {
        return new File(CacheUtility.getExternalCacheDir(LunaApplication.getContext()), getName(url)).getPath();
    }

    public static String getDownloadPath(String url) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                LunaApplication.getContext().getString(R.string.app_name));
        return new File(dir, getName(url)).getPath();
    }

    public static void copyFile(String from, String to) {
        try {
            write(new FileInputStream(from), to);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeBackToSDCard(String url, Bitmap bitmap) {
        File file = new File(getPath(url));
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(url.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void write(InputStream in, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }
}
