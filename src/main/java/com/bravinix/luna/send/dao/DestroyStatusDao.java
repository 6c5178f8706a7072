package com.bravinix.luna.send.dao;

import com.bravinix.luna.send.utils.WeiboException;

// PLACEHOLDER (issue B)
public class DestroyStatusDao {
    public DestroyStatusDao(String token, String id) {
    }

    public boolean destroy() throws WeiboException {
        return false;
    }
}
