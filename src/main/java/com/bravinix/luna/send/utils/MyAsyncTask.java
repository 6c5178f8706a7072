package com.bravinix.luna.send.utils;

import android.os.AsyncTask;

/**
 * The background task of the send actions; callers run it on THREAD_POOL_EXECUTOR.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
