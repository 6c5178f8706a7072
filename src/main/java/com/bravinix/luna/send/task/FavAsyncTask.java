package com.bravinix.luna.send.task;

import com.bravinix.luna.send.utils.MyAsyncTask;

// PLACEHOLDER (issue B)
public class FavAsyncTask extends MyAsyncTask<Void, Void, Boolean> {
    public FavAsyncTask(String token, String id) {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return false;
    }
}
