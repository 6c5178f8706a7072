/*
 * Holds the app-wide string constants: the OAuth client settings (key, secret, redirect address,
 * permission scope), several names in the app's own package namespace, and the preference file
 * name and keys that LunaApplication uses to store the cached user name, icon and save time.
 */
package com.bravinix.luna;

public class Constants {
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String REDIRECT_URL ="https://api.weibo.com/oauth2/default.html";
    /**
     * Several permission names are joined into a single comma-separated string, with no spaces
     * between them.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    public static final String PREFERENCE = "com.bravinix.luna.preference";
    public static final String WEIBODETAIL = "com.bravinix.luna.weibodetail";
    public static final String WRITEWEIBO = "com.bravinix.luna.writeweibo";
    public static final String FAVORITE_ACTION = "com.bravinix.luna.favorite";
    public static final String PICTURE_DETAIL_ACTION = "com.bravinix.luna.picture";
    public static final String EXIT_ACTION = "com.bravinix.luna.exit";
    public static final String NEW_MSG_NOTIFICATION = "com.bravinix.luna.newmsgnotification";
    /**
     * LunaApplication opens the SharedPreferences file under this name.
     */
    public static final String PREFERENCES_NAME = "LunaPerferences";
    public static final String USER_NAME = "username";
    /**
     * Used as the key for the avatar in both the memory cache and the file cache.
     */
    public static final String USER_ICON = "usericon";
    /**
     * Stores the time in milliseconds when the name was last saved; getUserName uses it to decide
     * whether the name has expired.
     */
    public static final String USER_TIME = "usertime";

}
