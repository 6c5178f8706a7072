package com.bravinix.luna.send.task;

import com.bravinix.luna.data.API;

/**
 * Takes a status out of the favourites, as FavAsyncTask puts it in.
 */
public class UnFavAsyncTask extends FavAsyncTask {

    public UnFavAsyncTask(String token, String id) {
        super(token, id, API.FAV_DESTROY, "取消收藏成功!");
    }
}
