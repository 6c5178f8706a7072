/*
 * Gson-mapped status whose field names mirror the JSON keys. A status may carry the status it
 * reposts, nested as the same type. Picture URLs are stored only as thumbnails, and the other
 * sizes are derived by rewriting one path segment. Database rows and parcels both carry the whole
 * object as its Gson JSON text, so a field added here changes what is stored and passed without
 * other edits.
 */
package com.bravinix.luna.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A status. Stored rows and parcels carry it as its JSON text.
 */
public class MessageBean implements Parcelable {
    private long id;
    private String created_at;
    private String text;
    private String source;
    private UserBean user;
    /**
     * Null for an original status; set when this status reposts another.
     */
    private MessageBean retweeted_status;
    private int reposts_count;
    private int comments_count;
    private List<PicUrl> pic_urls;

    static class PicUrl {
        String thumbnail_pic;
    }

    public String getId() {
        return String.valueOf(id);
    }

    public long getIdLong() {
        return id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getText() {
        return text;
    }

    /**
     * The API gives the source as a link; this is its text.
     */
    public String getSource() {
        return source == null ? null : source.replaceAll("<[^>]*>", "");
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public MessageBean getRetweeted_status() {
        return retweeted_status;
    }

    public int getReposts_count() {
        return reposts_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public int getPicCount() {
        // A status without pictures may have no pic_urls at all, so null counts as zero.
        return pic_urls == null ? 0 : pic_urls.size();
    }

    public List<String> getMiddlePicUrls() {
        return getPicUrls("bmiddle");
    }

    public List<String> getHighPicUrls() {
        return getPicUrls("large");
    }

    /**
     * The API lists thumbnails; the other sizes differ from them only in the size word.
     */
    private List<String> getPicUrls(String size) {
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < getPicCount(); i++) {
            // Replaces every /thumbnail/ segment with the size word. For example,
            // .../thumbnail/abc.jpg with "large" becomes .../large/abc.jpg. A URL without that
            // segment is returned unchanged.
            urls.add(pic_urls.get(i).thumbnail_pic.replace("/thumbnail/", "/" + size + "/"));
        }
        return urls;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static MessageBean fromCursor(Cursor cursor) {
        return new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), MessageBean.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries the JSON text, which CREATOR parses back.
        dest.writeString(toJson());
    }

    public static final Parcelable.Creator<MessageBean> CREATOR = new Parcelable.Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), MessageBean.class);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };
}
