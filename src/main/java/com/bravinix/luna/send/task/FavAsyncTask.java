package com.bravinix.luna.send.task;

import android.widget.Toast;

import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.data.API;
import com.bravinix.luna.send.utils.HttpUtility;
import com.bravinix.luna.send.utils.MyAsyncTask;
import com.bravinix.luna.send.utils.WeiboException;

import java.util.HashMap;
import java.util.Map;

/**
 * Favourites a status in the background and toasts that it is done, or the server's error.
 */
public class FavAsyncTask extends MyAsyncTask<Void, Void, Boolean> {
    private String token;
    private String id;
    private String url;
    private String done;
    private WeiboException e;

    public FavAsyncTask(String token, String id) {
        this(token, id, API.FAV_CREATE, "收藏成功!");
    }

    protected FavAsyncTask(String token, String id, String url, String done) {
        this.token = token;
        this.id = id;
        this.url = url;
        this.done = done;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", token);
        map.put("id", id);
        try {
            HttpUtility.post(url, map);
            return true;
        } catch (WeiboException e) {
            this.e = e;
            cancel(true);
        }
        return false;
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
        if (e != null)
            Toast.makeText(LunaApplication.getContext(), e.getError(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        Toast.makeText(LunaApplication.getContext(), done, Toast.LENGTH_SHORT).show();
    }
}
