/*
 * Keeps one process-wide list of open activities. Screens add themselves when created and remove
 * themselves when destroyed, and popAllActivityExceptOne finishes the rest in one sweep. The
 * single instance is made on the first getScreenManager call and shared by every caller.
 */
package com.bravinix.luna;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that log-off and exit can close them together.
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityManager getScreenManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity except those of the given class; a null class finishes all.
     */
    public void popAllActivityExceptOne(Class<?> cls) {
        // Iterates over a copy because the loop removes entries from activities. Removing while
        // iterating the live list would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (cls == null || !activity.getClass().equals(cls)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
