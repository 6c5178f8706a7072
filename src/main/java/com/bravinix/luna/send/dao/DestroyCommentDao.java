package com.bravinix.luna.send.dao;

import com.bravinix.luna.data.API;
import com.bravinix.luna.send.utils.HttpUtility;
import com.bravinix.luna.send.utils.WeiboException;

import java.util.HashMap;
import java.util.Map;

public class DestroyCommentDao {
    private String token;
    private String id;

    public DestroyCommentDao(String token, String id) {
        this.token = token;
        this.id = id;
    }

    public boolean destroy() throws WeiboException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", token);
        map.put("cid", id);
        HttpUtility.post(API.COMMENT_DESTROY, map);
        return true;
    }
}
