/*
 * Stores the signed-in account in a private SharedPreferences file. writeAccessToken saves the
 * token, uid and absolute expiry together, and the getters read them back with empty-string
 * defaults. isTokenValid checks both that a token is present and that it has not expired. clear
 * wipes the file, so SplashActivity's next check finds no account.
 */
package com.bravinix.luna.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the signed-in account's access token, uid and expiry time.
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "luna_access_token";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @param expiresTime the moment the token expires, in milliseconds since the epoch
     */
    public static void writeAccessToken(Context context, String token, String uid, long expiresTime) {
        // commit writes synchronously, so the token is saved before SplashActivity opens the main
        // screen.
        getPreferences(context).edit().putString(KEY_TOKEN, token).putString(KEY_UID, uid)
                .putLong(KEY_EXPIRES_TIME, expiresTime).commit();
    }

    public static String getToken(Context context) {
        // Returns an empty string when nothing is stored, so callers can test length or build URLs
        // directly.
        return getPreferences(context).getString(KEY_TOKEN, "");
    }

    public static String getUID(Context context) {
        return getPreferences(context).getString(KEY_UID, "");
    }

    /**
     * True while a token is stored and has not expired.
     */
    public static boolean isTokenValid(Context context) {
        // A missing expiry reads as 0, which is always in the past, so a token without one counts
        // as expired. For example, an expiry of now + 1000 ms stays valid for one more second.
        return getToken(context).length() > 0
                && System.currentTimeMillis() < getPreferences(context).getLong(KEY_EXPIRES_TIME, 0);
    }

    public static void clear(Context context) {
        getPreferences(context).edit().clear().commit();
    }
}
