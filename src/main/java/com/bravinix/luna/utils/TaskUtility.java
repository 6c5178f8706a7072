/*
 * Holds one helper that starts an AsyncTask with the given params, so it can run alongside other
 * running tasks.
 */
package com.bravinix.luna.utils;

import android.os.AsyncTask;

public class TaskUtility {

    /**
     * Runs the task on the shared thread pool rather than the serial executor.
     */
    public static <P, R> void executeAsyncTask(AsyncTask<P, ?, R> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
