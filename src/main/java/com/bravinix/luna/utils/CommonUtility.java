package com.bravinix.luna.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Locale;

public class CommonUtility {

    public static int convertDimenToPix(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Counts from 10000 up are shown in units of 万 with one decimal, e.g. 12345 as 1.2万.
     */
    public static String convertStateNumberToString(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        return String.format(Locale.US, "%.1f万", number / 1000 / 10.0);
    }

    public static boolean isAllNotNull(Object... objects) {
        for (Object object : objects) {
            if (object == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for a task that was never made, has finished or was cancelled.
     */
    public static boolean isTaskStopped(AsyncTask<?, ?, ?> task) {
        return task == null || task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED;
    }

    public static void cancelTasks(AsyncTask<?, ?, ?>... tasks) {
        for (AsyncTask<?, ?, ?> task : tasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
    }
}
