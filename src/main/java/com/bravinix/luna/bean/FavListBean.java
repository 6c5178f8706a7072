/*
 * Gson target for a favourites page, where each entry holds its status under a status key.
 * getItemList unwraps the statuses into a new list in the same order.
 */
package com.bravinix.luna.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of favourites; each entry wraps the favourite status.
 */
public class FavListBean {
    private List<Favorite> favorites = new ArrayList<Favorite>();

    static class Favorite {
        /**
         * An entry without a status leaves null in getItemList's result.
         */
        MessageBean status;
    }

    public List<MessageBean> getItemList() {
        List<MessageBean> statuses = new ArrayList<MessageBean>();
        for (Favorite favorite : favorites) {
            statuses.add(favorite.status);
        }
        return statuses;
    }
}
