/*
 * Holds the Weibo open API endpoints as string constants, all built from one base URL that is read
 * once, at class initialisation, from the system property luna.api, with the public v2 host as the
 * default. Timeline and user lookup constants are String.format templates with positional
 * arguments, and %1$s is the access token in every template. In the timeline templates %2$s is the
 * page size and %3$s a cursor. Constants without placeholders are bare endpoint URLs whose
 * parameters the caller supplies.
 */
package com.bravinix.luna.data;

public class API {

    /**
     * 微博open api
     */

    public static final String OPEN_WEIBO_BAESE_URL
            = System.getProperty("luna.api", "https://api.weibo.com/2");
    /**
     * Filled as String.format(HOME_TIMELINE_URL, token, count, maxId); for example token t, count
     * 20 and max_id 0 give /statuses/home_timeline.json?access_token=t&count=20&max_id=0 under the
     * base URL.
     */
    public static final String HOME_TIMELINE_URL
            = OPEN_WEIBO_BAESE_URL + "/statuses/home_timeline.json" +
            "?access_token=%1$s&count=%2$s&max_id=%3$s";

    /**
     * Base for the comment endpoints and not a request URL itself; each constant built from it
     * appends a path, and some also append a query template.
     */
    public static final String COMMENTS_URL
            = OPEN_WEIBO_BAESE_URL + "/comments";
    public static final String REPLY_TIMELINE_URL
            = COMMENTS_URL + "/timeline.json" +
            "?access_token=%1$s&count=%2$s&max_id=%3$s";

    /**
     * Pages by page number in the third argument rather than by max_id, so a caller of this
     * template tracks a page counter instead of the oldest id.
     */
    public static final String FAVORITE_TIMELINE_URL
            = OPEN_WEIBO_BAESE_URL + "/favorites.json" +
            "?access_token=%1$s&count=%2$s&page=%3$s";

    public static final String AT_TIMELINE_URL
            = OPEN_WEIBO_BAESE_URL + "/statuses/mentions.json" +
            "?access_token=%1$s&count=%2$s&max_id=%3$s";

    public static final String AT_USER
            = OPEN_WEIBO_BAESE_URL + "/search/suggestions/at_users.json";

    public static final String STATUS_URL
            = OPEN_WEIBO_BAESE_URL + "/statuses";

    public static final String STATUSES_UPDATE
            = STATUS_URL + "/update.json";
    public static final String UNREAD_COUNT
            = OPEN_WEIBO_BAESE_URL + "/remind/unread_count.json";
    public static final String UNREAD_CLEAR
            = OPEN_WEIBO_BAESE_URL + "/remind/set_count.json";

    public static final String USERS
            = OPEN_WEIBO_BAESE_URL + "/users";
    /**
     * Looks a user up by numeric uid in the second argument; USER_INFO_SCREEN_NAME below uses the
     * same endpoint keyed by screen name instead.
     */
    public static final String USER_INFO_ID
            = USERS + "/show.json?access_token=%1$s&uid=%2$s";

    public static final String USER_INFO_SCREEN_NAME
            = USERS + "/show.json?access_token=%1$s&screen_name=%2$s";

    /**
     * Takes a fourth argument, the id of the status whose comments are listed, after the usual
     * token, count and max_id.
     */
    public static final String WEIBO_DETAIL_REPLY_URL
            = COMMENTS_URL + "/show.json" +
            "?access_token=%1$s&count=%2$s&max_id=%3$s&id=%4$s";

    public static final String WEIBO_DETAIL_REPOST_URL
            = STATUS_URL + "/repost_timeline.json" +
            "?access_token=%1$s&count=%2$s&max_id=%3$s&id=%4$s";

    // 上传微博图片
    public static final String STATUSES_UPLOAD
            = STATUS_URL + "/upload.json";

    public static final String FRIENDSHIPS_CREATE
            = OPEN_WEIBO_BAESE_URL + "/friendships/create.json";

    public static final String FRIENDSHIPS_DESTROY
            = OPEN_WEIBO_BAESE_URL + "/friendships/destroy.json";

    public static final String USER_TIMELINE_URL_ID
            = STATUS_URL + "/user_timeline.json" +
            "?access_token=%1$s&count=%2$s&max_id=%3$s&uid=%4$s";

    public static final String USER_TIMELINE_URL_SCREEN_NAME
            = STATUS_URL + "/user_timeline.json" +
            "?access_token=%1$s&count=%2$s&max_id=%3$s&screen_name=%4$s";

    // 删除一条微博信息
    public static final String STATUSES_DESTROY
            = STATUS_URL + "/destroy.json";
    //发布评论
    public static final String COMMENT_CREATE
            = COMMENTS_URL + "/create.json";
    //发布回复评论
    public static final String COMMENT_REPLY
            = COMMENTS_URL + "/reply.json";
    //转发微博
    public static final String REPOST_CREATE
            = STATUS_URL + "/repost.json";
    //删除评论
    public static final String COMMENT_DESTROY
            = COMMENTS_URL + "/destroy.json";
    public static final String FAV_CREATE
            = OPEN_WEIBO_BAESE_URL + "/favorites/create.json";
    public static final String FAV_DESTROY
            = OPEN_WEIBO_BAESE_URL + "/favorites/destroy.json";

}
