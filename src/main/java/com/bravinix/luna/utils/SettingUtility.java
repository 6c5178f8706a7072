/*
 * Caches the app's settings in fields, read once from the default SharedPreferences when the
 * object is built. Each getter returns its cached value, and each no-argument set method re-reads
 * only its own key. After a preference changes, its set method must run before the getter shows
 * the new value. getInstance lazily creates one shared instance, but the public constructor can
 * still build separate ones, each with its own snapshot.
 */
package com.bravinix.luna.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravinix.luna.LunaApplication;

public class SettingUtility {
    /**
     * Default preferences of the LunaApplication context, kept so each set method can re-read its
     * key.
     */
    private SharedPreferences sharedPreferences;
    private static SettingUtility settingUtility;

    private boolean refresh;
    private int refresh_count;

    private int uploadquality;

    // for notification options.
    private boolean canFetchMsg;
    private boolean fetchAtNight;
    private boolean allowCommentToMe;
    private boolean allowMentionToMe;
    private int frequency;
    private boolean existFetch;

    public SettingUtility() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LunaApplication.getContext());

        refresh = sharedPreferences.getBoolean("should_refresh", false);
        // Numeric settings are stored as strings and parsed: "20" gives 20, a missing key gives
        // the default, and a non-numeric value throws NumberFormatException.
        refresh_count = Integer.valueOf(sharedPreferences.getString("refresh_num", "20"));
        uploadquality = Integer.valueOf(sharedPreferences.getString("upload_pic", "2"));

        // get value from notification options
        canFetchMsg = sharedPreferences.getBoolean("canFetchMsg", false);
        fetchAtNight = sharedPreferences.getBoolean("fetchAtNight", false);
        allowCommentToMe = sharedPreferences.getBoolean("allowCommentToMe", false);
        allowMentionToMe = sharedPreferences.getBoolean("allowMentionToMe", false);
        // Unset keys fall back to frequency 3, upload_pic 2 and refresh_num 20; all booleans fall
        // back to false.
        frequency = Integer.valueOf(sharedPreferences.getString("frequency", "3"));

        existFetch = sharedPreferences.getBoolean("existFetch", false);
    }

    /**
     * Takes no value: it reloads should_refresh from storage, so a new value has to be written to
     * SharedPreferences before this is called.
     */
    public void setRefresh(){
        this.refresh = sharedPreferences.getBoolean("should_refresh", false);
    }

    /**
     * Built on the first call; later calls return that same object, whose fields change only
     * through the set methods.
     */
    public static SettingUtility getInstance() {
        if (settingUtility == null) settingUtility = new SettingUtility();
        return settingUtility;
    }

    public boolean getRefresh() {
        return this.refresh;
    }

    public void setRefresh_count() {
        this.refresh_count = Integer.valueOf(sharedPreferences.getString("refresh_num", "20"));
    }

    public int getRefresh_count() {
        return this.refresh_count;
    }

    public int getUploadQuality() {
        return this.uploadquality;
    }

    public void setUploadquality() {
        this.uploadquality = Integer.valueOf(sharedPreferences.getString("upload_pic", "2"));
    }

    public void setCanFetchMsg() {
        this.canFetchMsg = sharedPreferences.getBoolean("canFetchMsg", false);
    }

    public boolean getCanFetchMsg() {
        return this.canFetchMsg;
    }

    public boolean getFetchAtNight() {
        return this.fetchAtNight;
    }

    public void setFetchAtNight() {
        this.fetchAtNight = sharedPreferences.getBoolean("fetchAtNight", false);
    }

    public boolean getAllowCommentToMe() {
        return this.allowCommentToMe;
    }

    public void setAllowCommentToMe() {
        this.allowCommentToMe = sharedPreferences.getBoolean("allowCommentToMe", false);
    }

    public boolean getAllowMentionToMe() {
        return this.allowMentionToMe;
    }

    public void setAllowMentionToMe() {
        this.allowMentionToMe = sharedPreferences.getBoolean("allowMentionToMe", false);
    }

    public int getFrequency() {
        return this.frequency;
    }

    public void setFrequency() {
        this.frequency = Integer.valueOf(sharedPreferences.getString("frequency", "3"));
    }

    public void setExistFetch() {
        this.existFetch = sharedPreferences.getBoolean("existFetch", false);
    }

    public boolean getExistFetch() {
        return this.existFetch;
    }
}
