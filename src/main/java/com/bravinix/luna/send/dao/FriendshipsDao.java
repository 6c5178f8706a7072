package com.bravinix.luna.send.dao;

import com.bravinix.luna.bean.UserBean;
import com.bravinix.luna.send.utils.WeiboException;

// PLACEHOLDER (issue D)
public class FriendshipsDao {
    public FriendshipsDao(String token) {
    }

    public void setUid(String uid) {
    }

    public void setScreen_name(String screen_name) {
    }

    public UserBean followIt() throws WeiboException {
        return null;
    }

    public UserBean unFollowIt() throws WeiboException {
        return null;
    }
}
