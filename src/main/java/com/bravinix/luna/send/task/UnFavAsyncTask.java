package com.bravinix.luna.send.task;

import com.bravinix.luna.send.utils.MyAsyncTask;

// PLACEHOLDER (issue B)
public class UnFavAsyncTask extends MyAsyncTask<Void, Void, Boolean> {
    public UnFavAsyncTask(String token, String id) {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return false;
    }
}
