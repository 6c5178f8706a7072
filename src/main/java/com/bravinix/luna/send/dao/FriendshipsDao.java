package com.bravinix.luna.send.dao;

import android.text.TextUtils;

import com.bravinix.luna.bean.UserBean;
import com.bravinix.luna.data.API;
import com.bravinix.luna.send.utils.HttpUtility;
import com.bravinix.luna.send.utils.WeiboException;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class FriendshipsDao {
    private String access_token;
    private String uid;
    private String screen_name;

    public FriendshipsDao(String token) {
        this.access_token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public UserBean followIt() throws WeiboException {
        return executeTask(API.FRIENDSHIPS_CREATE);
    }

    public UserBean unFollowIt() throws WeiboException {
        return executeTask(API.FRIENDSHIPS_DESTROY);
    }

    private UserBean executeTask(String url) throws WeiboException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", access_token);
        if (!TextUtils.isEmpty(uid)) {
            map.put("uid", uid);
        } else {
            map.put("screen_name", screen_name);
        }
        String jsonData = HttpUtility.post(url, map);
        return new Gson().fromJson(jsonData, UserBean.class);
    }
}
