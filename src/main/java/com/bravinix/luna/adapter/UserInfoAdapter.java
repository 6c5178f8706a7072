/*
 * Shows an in-memory list of statuses as the same cards the cursor-backed adapter draws, each
 * through a view holder kept in the view's tag. getView reuses the recycled view and cancels its
 * pending image loads. It then flattens the status with setMap, lets the holder draw text and
 * pictures, and sets a tap listener that opens the detail screen with the map and the bean. There
 * is no long-press menu or checked-row handling here. The list is held by reference, so changes to
 * it show once the adapter is told its data changed.
 */
package com.bravinix.luna.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bravinix.luna.Constants;
import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.helper.MyURLSpan;
import com.bravinix.luna.utils.TimeUtility;
import com.bravinix.luna.utils.ViewHolderUtility;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class UserInfoAdapter extends BaseAdapter {

    public Context mContext;
    private LayoutInflater mLayoutInflater;
    private ListView mListView;

    private TextView name;
    private ImageView icon;
    private ArrayList<MessageBean> mList;
    private boolean isBusy = false;


    /**
     * The Context must be an Activity because of the cast, and the list reference is stored as
     * given.
     */
    public UserInfoAdapter(Context context, ListView listView, ArrayList<MessageBean> list) {
        mContext = context;
        mLayoutInflater = ((Activity) mContext).getLayoutInflater();
        mListView = listView;
        mList = list;
    }

    public void setIsBusy(boolean isBusy) {
        this.isBusy = isBusy;
    }

    public boolean getIsBusy() {
        return isBusy;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // New cards are inflated through the application context rather than mContext, with no
            // parent.
            view = LayoutInflater.from(LunaApplication.getContext()).inflate(R.layout.card_layout, null);
        }
        ViewHolderUtility holder = getHolder(view, mContext);
        // A reused view may still have image loads pending for its previous row; cancelling them
        // keeps late responses from drawing into this one.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        if (holder.iconRequest != null) {
            holder.iconRequest.cancelRequest();
        }
        for (ImageLoader.ImageContainer ic : holder.mutiImageRequest) {
            if (ic != null) {
                ic.cancelRequest();
            }
        }
        if (holder.tweetImageRequest != null) {
            holder.tweetImageRequest.cancelRequest();
        }
        for (ImageLoader.ImageContainer ic : holder.tweetMutiImageRequest) {
            if (ic != null) {
                ic.cancelRequest();
            }
        }
        // Built before the listener and captured by it, so a tap sends exactly the values that
        // were drawn.
        final HashMap<String, String> map = setMap(mList.get(position));

        holder.setIsBusy(isBusy);
        holder.refreshTxt(map);
        holder.refreshPic(map);
        MyURLSpan.setCanClick(false);  //忽略正常文章里的点击关注网页等超链接信息

        //这里添加ONCLICK 监听 然后将数据发给另外一个 activity进行显示

        final MessageBean status = mList.get(position);

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action and extra keys as the cursor adapter, but the bean goes straight
                // onto the intent under "status" rather than inside a Bundle.
                Intent intent = new Intent(Constants.WEIBODETAIL);
                intent.putExtra("map", map);
                intent.putExtra("status", status);
                mContext.startActivity(intent);
            }
        };
        // Set on every call, so a reused view always opens the status it currently shows.
        view.setOnClickListener(onClickListener);
        view.findViewById(R.id.home_text).setOnClickListener(onClickListener);
        view.findViewById(R.id.tweet_text).setOnClickListener(onClickListener);

        return view;
    }

    /**
     * Same flattening as in MessageAdapter, and both must produce identical keys because the
     * shared holder and the detail screen read them. Without a user, placeholders are used: counts
     * "-1", images "0", and name and source "null".
     */
    public HashMap<String, String> setMap(MessageBean status) {

        HashMap<String, String> map = new HashMap<String, String>();
        if (status.getUser() != null) {
            map.put("id", String.valueOf(status.getIdLong()));
            map.put("screen_name", status.getUser().getScreen_name());
            try {
                // A date that fails to parse leaves "time" out of the map after printing the
                // trace.
                map.put("time", TimeUtility.ParseUTCDate(status.getCreated_at()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            map.put("source", status.getSource());
            map.put("text", status.getText());
            map.put("icon_url", status.getUser().getProfile_image_url());
            map.put("name", status.getUser().getName());
            map.put("reposts_count", String.valueOf(status.getReposts_count()));
            map.put("comments_count", String.valueOf(status.getComments_count()));

            if (status.getRetweeted_status() != null) {
                if (status.getRetweeted_status().getUser() != null) {
                    map.put("tweet_id", String.valueOf(status.getRetweeted_status().getIdLong()));
                    map.put("tweet_screen_name", status.getRetweeted_status().getUser().getScreen_name());
                    try {
                        map.put("tweet_time", TimeUtility.ParseUTCDate(status.getRetweeted_status().getCreated_at()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    map.put("tweet_source", status.getRetweeted_status().getSource());
                    map.put("tweet_icon_url", status.getRetweeted_status().getUser().getProfile_image_url());
                    map.put("tweet_reposts_count", String.valueOf(status.getRetweeted_status().getReposts_count()));
                    map.put("tweet_comments_count", String.valueOf(status.getRetweeted_status().getComments_count()));
                    map.put("tweet_name", status.getRetweeted_status().getUser().getName());
                    map.put("tweet_text", status.getRetweeted_status().getText());

                    map.put("tweet_image_num", String.valueOf(status.getRetweeted_status().getPicCount()));

                    // Keys count from 1 over zero-based lists: 2 retweet pictures give
                    // tweet_image1 and tweet_image2 from entries 0 and 1.
                    for (int i = 1; i < status.getRetweeted_status().getPicCount() + 1; i++) {
                        map.put("tweet_image" + i, String.valueOf(status.getRetweeted_status().getMiddlePicUrls().get(i - 1)));
                        map.put("tweet_image_large" + i, String.valueOf(status.getRetweeted_status().getHighPicUrls().get(i - 1)));
                    }

                } else {
                    // A retweet whose user is missing gets no name, the deleted string resource as
                    // text and zero pictures.
                    map.put("tweet_name", null);
                    map.put("tweet_text", mContext.getResources().getString(R.string.deleted));
                    map.put("tweet_image_num", "0");
                }
            }
            map.put("image_num", String.valueOf(status.getPicCount()));

            for (int i = 1; i < status.getPicCount() + 1; i++) {
                map.put("image" + i, String.valueOf(status.getMiddlePicUrls().get(i - 1)));
                map.put("image_large" + i, String.valueOf(status.getHighPicUrls().get(i - 1)));
            }

        } else {
            map.put("id", String.valueOf(status.getIdLong()));
            try {
                map.put("time", TimeUtility.ParseUTCDate(status.getCreated_at()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            map.put("source", "null");
            map.put("text", "抱歉，此微博已被删除。如需帮助，请私信给@围脖被删投诉");
            map.put("name", "null");
            map.put("reposts_count", "-1");
            map.put("comments_count", "-1");

            map.put("image_num", "0");
        }
        return map;

    }

    /**
     * Creates the holder once per view and caches it in the tag, so later getView calls reuse it
     * and can cancel its earlier requests.
     */
    public ViewHolderUtility getHolder(View view, Context context) {
        ViewHolderUtility holder = (ViewHolderUtility) view.getTag();
        if (holder == null) {
            holder = new ViewHolderUtility(view, context);
            view.setTag(holder);
        }
        return holder;
    }
}
