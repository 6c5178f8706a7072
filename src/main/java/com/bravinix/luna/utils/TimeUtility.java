package com.bravinix.luna.utils;

import android.content.Context;

import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times relative to the current time (minutes, hours, days).
 */
public class TimeUtility {
    private static final String PREFERENCES_NAME = "time";

    /**
     * Parse a date string and format it relative to now.
     * @param strDate The String from server
     * @return The elapsed time as a readable String.
     * @throws ParseException
     */
    public static String ParseUTCDate(String strDate) throws ParseException {
        // The pattern matches text like "Tue May 31 17:46:55 +0800 2011". Locale.US keeps the day
        // and month names parsed as English whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US); // 时间
                                                                                     // 字
        // 符串
        Date date = sdf.parse(strDate);
        // Dates are reduced to whole seconds, because formatTime works in seconds.
        long time = date.getTime() / 1000;
        return formatTime(time);
    }

    /**
     * Format time (minute, hour or day) from a long value.
     * @param time time in seconds
     * @return the elapsed time since the given time as a readable String
     */
    public static String formatTime(long time) {
        String timeFormat;
        Context context = LunaApplication.getContext();
        Calendar c = Calendar.getInstance();
        long currentTime = c.getTimeInMillis() / 1000;
        // The difference falls into buckets: under 60 s shows the "current" text, under an hour
        // shows minutes, under a day hours, otherwise days. Integer division truncates, e.g. 7199
        // s gives 1 hour. A time in the future gives a negative difference and lands in the first
        // bucket.
        if (currentTime - time < 60) timeFormat = context.getString(R.string.time_current);
        else if (currentTime - time < 3600) timeFormat = context.getString(R.string.time_minute, (currentTime - time) / 60);
        else if (currentTime - time < 3600 * 24) timeFormat = context.getString(R.string.time_hour, (currentTime - time) / 3600);
        else timeFormat = context.getString(R.string.time_day, (currentTime - time) / (3600 * 24));
        return timeFormat;
    }
}
