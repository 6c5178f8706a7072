/*
 * Gson-mapped user whose field names match the JSON keys. Most fields are read-only. id and
 * following also have setters, so a user can be built from an id alone and its follow state
 * changed in memory.
 */
package com.bravinix.luna.bean;

/**
 * A Weibo user as the open API returns it.
 */
public class UserBean {
    private long id;
    private String screen_name;
    private String name;
    private String description;
    private String profile_image_url;
    /**
     * A second, larger avatar URL alongside profile_image_url.
     */
    private String avatar_large;
    private int followers_count;
    private int friends_count;
    private int statuses_count;
    /**
     * Whether the signed-in user follows this one: as the API reported, or as last set by
     * setFollowing.
     */
    private boolean following;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public int getFollowers_count() {
        return followers_count;
    }

    public int getFriends_count() {
        return friends_count;
    }

    public int getStatuses_count() {
        return statuses_count;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
