/*
 * Gson target for a timeline page. statuses is filled from the statuses key and stays an empty
 * list when the key is absent.
 */
package com.bravinix.luna.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a status timeline.
 */
public class MessageListBean {
    private List<MessageBean> statuses = new ArrayList<MessageBean>();

    public List<MessageBean> getStatuses() {
        return statuses;
    }
}
