/*
 * Gson target for a page of reposts, read from the reposts key. getItemList returns the list
 * itself, not a copy.
 */
package com.bravinix.luna.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a status's reposts.
 */
public class RepostListBean {
    private List<MessageBean> reposts = new ArrayList<MessageBean>();

    public List<MessageBean> getItemList() {
        return reposts;
    }
}
