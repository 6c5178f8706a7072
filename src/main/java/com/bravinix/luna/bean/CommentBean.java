/*
 * Gson-mapped comment whose field names match the JSON keys, so Gson fills them directly. One JSON
 * form serves three paths: toJson for writing, fromCursor for reading a stored row's json column,
 * and the Parcelable methods, which write and read that same text instead of field by field. A
 * comment carries the status it belongs to and the comment it replies to as nested objects.
 */
package com.bravinix.luna.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A comment on a status, possibly replying to another comment. Stored rows and parcels carry it
 * as its JSON text.
 */
public class CommentBean implements Parcelable {
    private long id;
    private String created_at;
    private String text;
    private String source;
    private UserBean user;
    private MessageBean status;
    /**
     * Itself a CommentBean, so a chain of replies nests recursively in the JSON.
     */
    private CommentBean reply_comment;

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
        // Removes every tag and keeps the text between them. For example, <a href="x">Web</a>
        // becomes Web.
        return source == null ? null : source.replaceAll("<[^>]*>", "");
    }

    public UserBean getUser() {
        return user;
    }

    public MessageBean getStatus() {
        return status;
    }

    public CommentBean getReply_comment() {
        return reply_comment;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static CommentBean fromCursor(Cursor cursor) {
        // The cursor must include a column named json; the whole comment is parsed from that one
        // string.
        return new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), CommentBean.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a single string, so createFromParcel must read exactly one string back.
        dest.writeString(toJson());
    }

    public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), CommentBean.class);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
