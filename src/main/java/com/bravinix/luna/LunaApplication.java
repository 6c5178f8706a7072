/*
 * Process-wide Application subclass that caches the signed-in user's screen name and avatar and
 * decoded emoticon bitmaps. getUserInfo fetches the profile with the saved token and uid. It
 * stores the name and a timestamp in shared preferences and the avatar in the file cache.
 * getUserName and getUserIcon read those stores back. Static getters expose the instance and its
 * context once onCreate has run. Emoticon maps are decoded from assets on first request and kept
 * in memory afterwards.
 */
package com.bravinix.luna;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bravinix.luna.bean.UserBean;
import com.bravinix.luna.data.BitmapLruCache;
import com.bravinix.luna.data.API;
import com.bravinix.luna.data.GsonRequest;
import com.bravinix.luna.data.RequestManager;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.utils.CommonUtility;
import com.bravinix.luna.utils.TaskUtility;
import com.bravinix.luna.utils.UserInfoCache.BitmapHelper;
import com.bravinix.luna.utils.UserInfoCache.FileCache;
import com.bravinix.luna.utils.smilepicker.SmileMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LunaApplication extends Application {

    /**
     * Set in onCreate; getContext returns null before then, and decodeEmotions depends on it.
     */
    private static Context mContext = null;
    private static LunaApplication mApplication = null;

    /**
     * Opened once in onCreate and shared with the single editor below, so every write in
     * getUserInfo goes through the same editor.
     */
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    /**
     * Written on a background thread in getUserInfo.
     */
    private String profile_img_url;
    private String screen_name;

    public BitmapLruCache bitmapLruCache;
    public FileCache fileCache;

    /**
     * activiy管理器
     */
    private ActivityManager activityManager = null;

    private Activity mActivity;

    public void setmActivity(Activity activity) {
        this.mActivity = activity;
    }

    public Activity getmActivity() {
        return this.mActivity;
    }

    public ActivityManager getActivityManager() {
        return activityManager;
    }

    public void setActivityManager(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化context
        mContext = this;
        mApplication = this;

        // 初始化activity管理器
        activityManager = ActivityManager.getScreenManager();

        sharedPreferences = getSharedPreferences(Constants.PREFERENCES_NAME,
                MODE_APPEND);
        editor = sharedPreferences.edit();

        // Reuses RequestManager's static cache, so bitmaps cached here and by network image loads
        // share one memory pool.
        bitmapLruCache = RequestManager.bitmapLruCache;
        fileCache = FileCache.newInstance();

    }

    public String getUserName() {
        String userName = sharedPreferences.getString(Constants.USER_NAME, "");
        Long userTime = sharedPreferences.getLong(Constants.USER_TIME, 0);
        Long currentTime = System.currentTimeMillis();
        // The limit is 7 days in milliseconds, 604,800,000, which fits in an int. If no time was
        // ever saved, userTime is 0, the difference is the whole epoch time, and the name comes
        // back empty.
        if((currentTime - userTime)>1000*60*60*24*7){
            userName = "";
        }
        return userName;
    }

    /**
     * Checks the memory cache first, then the file cache. A hit from the file is copied into
     * memory so the next call skips the disk.
     */
    public Bitmap getUserIcon() {
        Bitmap icon = bitmapLruCache.getBitmap(Constants.USER_ICON);
        if (icon == null) {
            File file = fileCache.getFile(Constants.USER_ICON);
            icon = BitmapHelper.getBitmap(file);
            if (icon != null) {
                bitmapLruCache.putBitmap(Constants.USER_ICON, icon);
            }
        }
        return icon;
    }

    /**
     * Asynchronous: it returns at once. On success the name and time go to preferences and the
     * avatar download starts; on failure only a toast is shown.
     */
    public void getUserInfo(){
        String url =
                String.format(
                        API.USER_INFO_ID,
                        AccessTokenKeeper.getToken(LunaApplication.this),
                        AccessTokenKeeper.getUID(LunaApplication.this));
        GsonRequest<UserBean> userInfoRequest =
                new GsonRequest<UserBean>(
                        url,
                        UserBean.class,
                        null,
                        new Response.Listener<UserBean>() {

                            @Override
                            public void onResponse(final UserBean response) {
                                // doInBackground only copies two fields from the parsed bean into
                                // the instance fields and a map. onPostExecute then runs on the
                                // main thread, where it starts the image load and writes the
                                // preferences.
                                TaskUtility.executeAsyncTask(new AsyncTask<Object,Object,HashMap<String ,String>>() {

                                    @Override
                                    protected HashMap<String, String> doInBackground(Object... params) {
                                        HashMap<String ,String > hashMap = new HashMap<String, String>();
                                        profile_img_url = response.getAvatar_large();
                                        screen_name = response.getScreen_name();
                                        hashMap.put("profile_img_url",profile_img_url);
                                        hashMap.put("screen_name",screen_name);
                                        return hashMap;
                                        }

                                    @Override
                                    protected void onPostExecute(HashMap<String, String> result) {
                                        String profile_img_url = String.valueOf(result.get("profile_img_url"));
                                        String screen_name = String.valueOf(result.get("screen_name"));
                                        // The listener saves the downloaded avatar to the file
                                        // cache only; getUserIcon later moves it into memory.
                                        RequestManager.loadImage(profile_img_url, getImageListener());

                                        editor.putString(Constants.USER_NAME, screen_name);
                                        // Saving the time together with the name resets the 7-day
                                        // expiry checked in getUserName.
                                        editor.putLong(Constants.USER_TIME, System.currentTimeMillis());
                                        editor.commit();
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(
                                        LunaApplication.getContext(),
                                        "网络状况不佳...",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
        RequestManager.addRequest(userInfoRequest, this);
    }

    private ImageLoader.ImageListener getImageListener() {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader can call back right away with a null bitmap while the
                // request is still pending, so only a real bitmap is saved.
                if (response.getBitmap() != null) {
                    fileCache.put(Constants.USER_ICON,response.getBitmap());
                }
            }
        };
    }

    /**
     * 返回应用程序上下文
     *
     * @return Context
     */
    public static Context getContext() {
        return mContext;
    }

    public static LunaApplication getmApplication(){
        return mApplication;
    }

    /**
     * Keys 0 and 2 hold the general and the huahua sets. loadEmotions fills both at once, so a
     * non-empty map means both are present.
     */
    private LinkedHashMap<Integer, LinkedHashMap<String, Bitmap>> emotionsPic = new LinkedHashMap<Integer, LinkedHashMap<String, Bitmap>>();

    /**
     * Synchronized with getHuahuaPics, so concurrent first callers cannot decode the assets twice.
     */
    public synchronized Map<String, Bitmap> getEmotionsPics() {
        Map<String, Bitmap> emotions = null;

        if (emotionsPic != null && emotionsPic.size() > 0) {
            emotions = emotionsPic.get(0);
        } else {
            loadEmotions();
            emotions = emotionsPic.get(0);
        }

        return emotions;

    }

    public synchronized Map<String, Bitmap> getHuahuaPics() {
        Map<String, Bitmap> emotions = null;

        if (emotionsPic != null && emotionsPic.size() > 0) {
            emotions = emotionsPic.get(2);
        } else {
            loadEmotions();
            emotions = emotionsPic.get(2);
        }

        return emotions;

    }

    private void loadEmotions() {

        Map<String, String> general = SmileMap.getInstance().getGeneral();
        emotionsPic.put(0, decodeEmotions(general));
        Map<String, String> huahua = SmileMap.getInstance().getHuahua();
        emotionsPic.put(2, decodeEmotions(huahua));
    }

    /**
     * Keeps the input map's iteration order in the result. Entries whose asset fails to open or
     * decode are left out, so the result can be smaller than the input.
     */
    private LinkedHashMap<String, Bitmap> decodeEmotions(
            Map<String, String> assetPaths) {

        List<String> index = new ArrayList<String>();

        index.addAll(assetPaths.keySet());
        LinkedHashMap<String, Bitmap> emotions = new LinkedHashMap<String, Bitmap>();
        for (String k : index) {

            String v = assetPaths.get(k);

            AssetManager asset = getContext().getAssets();
            Bitmap bm = null;
            try (InputStream is = asset.open(v)) {
                bm = BitmapFactory.decodeStream(is);
                if (bm != null) {
                    // Each emoticon is scaled to a square whose side is the emotion_size integer
                    // resource converted to pixels.
                    Bitmap newbm = Bitmap.createScaledBitmap(bm,
                            CommonUtility.convertDimenToPix(getContext(),
                                    getResources().getInteger(R.integer.emotion_size)),
                            CommonUtility.convertDimenToPix(getContext(),
                                    getResources().getInteger(R.integer.emotion_size)),
                            true);
                    // createScaledBitmap can return the same bitmap when the size already matches.
                    // The source is recycled only when a new bitmap was made, so the bitmap being
                    // stored is never recycled.
                    if (bm != newbm) {
                        bm.recycle();
                        bm = newbm;
                    }
                    emotions.put(k, bm);
                }
            } catch (IOException e) {
            }
        }

        return emotions;
    }
}
