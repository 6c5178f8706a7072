/*
 * Binds rows of a status cursor into card views and wires each card to a detail screen and a
 * long-press action menu. For each row, bindView first cancels image loads left on the recycled
 * view's holder. It then turns the cursor row into a MessageBean, flattens it with setMap into a
 * string map, and hands that map to the holder to draw text and pictures. The same map and bean go
 * into the tap intent, while the bean alone drives the menu's comment, repost, favourite,
 * unfavourite and copy actions. The busy flag is copied into each holder at bind time, and the two
 * task fields are shared by all rows.
 */
package com.bravinix.luna.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.bravinix.luna.Constants;
import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.helper.MyURLSpan;
import com.bravinix.luna.send.activity.WriteCommentActivity;
import com.bravinix.luna.send.activity.WriteRepostActivity;
import com.bravinix.luna.send.task.FavAsyncTask;
import com.bravinix.luna.send.task.UnFavAsyncTask;
import com.bravinix.luna.send.utils.MyAsyncTask;
import com.bravinix.luna.utils.CommonUtility;
import com.bravinix.luna.utils.TimeUtility;
import com.bravinix.luna.utils.ViewHolderUtility;

import java.text.ParseException;
import java.util.HashMap;

/**
 * Cursor-backed list of status cards. Each row is bound through a ViewHolderUtility kept in the
 * view's tag. The Context is cast to Activity for the inflater, so it must be an Activity.
 */
public class MessageAdapter extends CursorAdapter {

    public Context mContext;
    private LayoutInflater mLayoutInflater;
    private ListView mListView;

    private TextView name;
    private ImageView icon;

    /**
     * Read only in bindView, so a change reaches a row only when that row is next bound.
     */
    private boolean isBusy = false;

    public void setIsBusy(boolean isBusy) {
        this.isBusy = isBusy;
    }
    public boolean getIsBusy() {
        return isBusy;
    }

    // Kept across menu picks, so a favourite or unfavourite starts only once the last one stopped.
    private FavAsyncTask favTask;
    private UnFavAsyncTask unFavTask;

    private Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255, 201, 201, 201));

    public MessageAdapter(Context context, ListView listView) {
        // Starts with no cursor, so the list stays empty until one is given through changeCursor
        // or swapCursor.
        super(context, null, false);
        mContext = context;
        mLayoutInflater = ((Activity)mContext).getLayoutInflater();
        mListView = listView;
    }

    @Override
    //直接在CursorAdpter中定位cursor的位置
    public MessageBean getItem(int position){
        // Moves the adapter's own cursor as a side effect, so after this call mCursor sits at the
        // given row, and the bean is read from there.
        mCursor.moveToPosition(position);
        return MessageBean.fromCursor(mCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with no parent; the list view attaches the returned view itself.
        View view = mLayoutInflater.inflate(R.layout.card_layout, null);
        // icon and name are overwritten by every new view, so they only ever point at the last
        // inflated card.
        icon = (ImageView) view.findViewById(R.id.home_icon);
        name = (TextView) view.findViewById(R.id.home_name);
        return view;
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // One holder per recycled view, fetched from or created into the view's tag.
        ViewHolderUtility holder = getHolder(view, mContext);
        // A recycled view may still have loads pending for the row it showed before. Cancelling
        // all of them (single image, avatar, grid and retweet images) keeps late responses from
        // landing on this row.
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

        // Checked positions count the list's header views and cursor positions do not, hence the
        // offset: with one header, cursor row 0 is list position 1. A checked row is drawn
        // disabled.
        view.setEnabled(!mListView.isItemChecked(cursor.getPosition() + mListView.getHeaderViewsCount()));
        MessageBean status = MessageBean.fromCursor(cursor);

        final HashMap<String, String> map = setMap(status);

        // Set before both refresh calls so they run with the adapter's current busy flag.
        holder.setIsBusy(isBusy);
        holder.refreshTxt(map);
        holder.refreshPic(map);

        MyURLSpan.setCanClick(false);  //忽略正常文章里的点击关注网页等超链接信息


        //这里添加ONCLICK 监听 然后将数据发给另外一个 activity进行显示
        // Opens the detail screen by action string. The status goes as a Parcelable under "status"
        // and the rendered map under "map".
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Constants.WEIBODETAIL);
                intent.putExtra("map", map);
                Bundle bundle = new Bundle();
                bundle.putParcelable("status", status);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        };
        // Listeners are rebuilt on every bind, so a recycled card always opens the status it now
        // shows. The two text views get the same listener, so tapping them also opens the detail
        // screen.
        view.setOnClickListener(onClickListener);
        view.findViewById(R.id.home_text).setOnClickListener(onClickListener);
        view.findViewById(R.id.tweet_text).setOnClickListener(onClickListener);

        // One listener per bind shares this row's bean across the card, both text views, the
        // single and retweet images and all eighteen grid images, so a long press on any of them
        // opens the same menu.
        LongClickListenerSub longClick = new LongClickListenerSub(status);

        view.setOnLongClickListener(longClick);
        view.findViewById(R.id.home_text).setOnLongClickListener(longClick);
        view.findViewById(R.id.tweet_text).setOnLongClickListener(longClick);
        view.findViewById(R.id.single_image).setOnLongClickListener(longClick);
        view.findViewById(R.id.tweet_image).setOnLongClickListener(longClick);
        view.findViewById(R.id.muti_image1).setOnLongClickListener(longClick);
        view.findViewById(R.id.muti_image2).setOnLongClickListener(longClick);
        view.findViewById(R.id.muti_image3).setOnLongClickListener(longClick);
        view.findViewById(R.id.muti_image4).setOnLongClickListener(longClick);
        view.findViewById(R.id.muti_image5).setOnLongClickListener(longClick);
        view.findViewById(R.id.muti_image6).setOnLongClickListener(longClick);
        view.findViewById(R.id.muti_image7).setOnLongClickListener(longClick);
        view.findViewById(R.id.muti_image8).setOnLongClickListener(longClick);
        view.findViewById(R.id.muti_image9).setOnLongClickListener(longClick);
        view.findViewById(R.id.tweet_muti_image1).setOnLongClickListener(longClick);
        view.findViewById(R.id.tweet_muti_image2).setOnLongClickListener(longClick);
        view.findViewById(R.id.tweet_muti_image3).setOnLongClickListener(longClick);
        view.findViewById(R.id.tweet_muti_image4).setOnLongClickListener(longClick);
        view.findViewById(R.id.tweet_muti_image5).setOnLongClickListener(longClick);
        view.findViewById(R.id.tweet_muti_image6).setOnLongClickListener(longClick);
        view.findViewById(R.id.tweet_muti_image7).setOnLongClickListener(longClick);
        view.findViewById(R.id.tweet_muti_image8).setOnLongClickListener(longClick);
        view.findViewById(R.id.tweet_muti_image9).setOnLongClickListener(longClick);
    }

    /**
     * Menu for a single status; the bean is captured when the row is bound, not read again from
     * the cursor.
     */
    class LongClickListenerSub implements View.OnLongClickListener {
        private MessageBean status;

        public LongClickListenerSub(MessageBean s) {
            status = s;
        }

        @Override
        public boolean onLongClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext); //先得到构造器
            builder.setTitle("选择操作"); //设置标题
            // which is the picked item's position in R.array.messageadapter_dialog, so that array
            // must list comment, repost, favourite, unfavourite and copy in this order. Any other
            // index does nothing.
            builder.setItems(R.array.messageadapter_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            // Comment and repost screens both get the stored token, the status id
                            // under "id" and the whole bean under "msg".
                            Intent intent = new Intent(mContext, WriteCommentActivity.class);
                            intent.putExtra("token", AccessTokenKeeper.getToken(LunaApplication.getContext()));
                            intent.putExtra("id", status.getId());
                            intent.putExtra("msg", status);
                            mContext.startActivity(intent);
                            break;
                        }
                        case 1: {
                            Intent intent = new Intent(mContext, WriteRepostActivity.class);
                            intent.putExtra("token", AccessTokenKeeper.getToken(LunaApplication.getContext()));
                            intent.putExtra("id", status.getId());
                            intent.putExtra("msg", status);
                            mContext.startActivity(intent);
                            break;
                        }
                        case 2:
                            // Starts only when neither task is running, so a favourite and an
                            // unfavourite never overlap. A pick made while either one runs is
                            // dropped without notice, and because the fields belong to the adapter
                            // this holds across all rows.
                            if (CommonUtility.isTaskStopped(favTask) && CommonUtility.isTaskStopped(unFavTask)) {
                                favTask = new FavAsyncTask(AccessTokenKeeper.getToken(LunaApplication.getContext()), status.getId());
                                favTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            break;
                        case 3:
                            if (CommonUtility.isTaskStopped(favTask) && CommonUtility.isTaskStopped(unFavTask)) {
                                unFavTask = new UnFavAsyncTask(AccessTokenKeeper.getToken(LunaApplication.getContext()), status.getId());
                                unFavTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            break;
                        case 4:
                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            cm.setPrimaryClip(ClipData.newPlainText("sinaweibo", status.getText()));
                            Toast.makeText(LunaApplication.getContext(), "复制成功!", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            });

            builder.show(); //让弹出框显示


            // Returning true consumes the long press, so the click listener on the same view does
            // not also open the detail screen.
            return true;
        }
    }

    /**
     * Flattens a status into the string keys read by the holder and the detail screen. A status
     * with a user fills every top-level key. One without a user gets placeholders: a fixed notice
     * as text, "null" for name and source, "-1" for both counts and "0" images, with no icon_url
     * or screen_name key.
     */
    public HashMap<String, String> setMap(MessageBean status) {
        HashMap<String, String> map = new HashMap<String, String>();

        if (status.getUser() != null) {
            Log.e("status", status + "");
            map.put("id", String.valueOf(status.getIdLong()));
            map.put("screen_name", status.getUser().getScreen_name());
            try {
                // If the date fails to parse, the trace is printed and "time" is simply absent
                // from the map.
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

            // Retweet keys are set only when there is a retweet; with none, no tweet_ key exists
            // in the map.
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

                    // Picture keys count from 1 while the URL lists count from 0. With 3 pictures,
                    // tweet_image1..3 and tweet_image_large1..3 take list entries 0..2, so both
                    // lists need at least getPicCount() entries.
                    for (int i = 1; i < status.getRetweeted_status().getPicCount() + 1; i++) {
                        map.put("tweet_image" + i, String.valueOf(status.getRetweeted_status().getMiddlePicUrls().get(i - 1)));
                        map.put("tweet_image_large" + i, String.valueOf(status.getRetweeted_status().getHighPicUrls().get(i - 1)));
                    }

                } else {
                    // A retweet without a user is shown with no name, the deleted string resource
                    // as text and zero pictures.
                    map.put("tweet_name", null);
                    map.put("tweet_text", mContext.getResources().getString(R.string.deleted));
                    map.put("tweet_image_num", "0");
                }
            }
            map.put("image_num", String.valueOf(status.getPicCount()));

            // Same numbering as the retweet: image_num "2" yields image1, image2, image_large1 and
            // image_large2.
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
     * Creates the holder only the first time a view is seen and caches it in the tag, so later
     * binds reuse it along with its pending image requests.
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
