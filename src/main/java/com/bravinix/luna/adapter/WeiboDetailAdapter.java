/*
 * Shows a list of CommentBean items as cards in a ListView and lets the user act on each one.
 * getView reuses or inflates a card, gets the ViewHolderUtility kept in its tag through getHolder,
 * cancels that holder's pending image loads, then fills it from the string map built by setMap.
 * Tapping a card or its text opens a dialog that either starts a reply screen for that comment or
 * copies its text to the clipboard. The busy flag is shared state, copied into the holder each
 * time a row is bound.
 */
package com.bravinix.luna.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.bean.CommentBean;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.helper.MyURLSpan;
import com.bravinix.luna.send.activity.WriteReplyToCommentActivity;
import com.bravinix.luna.utils.TimeUtility;
import com.bravinix.luna.utils.ViewHolderUtility;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class WeiboDetailAdapter extends BaseAdapter{
	public Context mContext;
	private LayoutInflater mLayoutInflater;
	private ListView mListView;
	private ArrayList<CommentBean> mList;
	/**
	 * Read by getView on every bind and passed to the holder, so a change only reaches rows bound
	 * after it; setting it does not refresh the list.
	 */
	private boolean isBusy=false;
    private ImageView icon;
    private TextView name;

    /**
     * The context must be an Activity because it is cast for the inflater. The list is held by
     * reference, so call notifyDataSetChanged after changing it.
     */
    public WeiboDetailAdapter(Context context, ListView listView, ArrayList<CommentBean> list)
    {
    	mContext=context;
    	mLayoutInflater=((Activity)mContext).getLayoutInflater();
    	mListView=listView;
    	mList=list;
    }

    public void setIsBusy(boolean isBusy)
    {
    	this.isBusy=isBusy;
    }
    
    public boolean getIsBusy()
    {
    	return isBusy;
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CommentBean getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is just the position, so ids change when items are inserted or reordered.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
			if (convertView==null){
				convertView = LayoutInflater.from(
						LunaApplication.getContext()).inflate(
								R.layout.card_layout, null);
			}
		
		// cancel image loads still pending for the recycled view
		ViewHolderUtility holder = getHolder(convertView, mContext);
		// A recycled view's holder still keeps the requests started for the row it showed before;
		// left running, they could put that row's images into this one.
		if (holder.imageRequest != null) {
			holder.imageRequest.cancelRequest();
		}
		if (holder.iconRequest != null) {
			holder.iconRequest.cancelRequest();
		}
		for (ImageLoader.ImageContainer i : holder.mutiImageRequest) {
			if (i != null)
				i.cancelRequest();
		}
		
		
		if (holder.tweetImageRequest != null) {
			holder.tweetImageRequest.cancelRequest();
		}

		for (ImageLoader.ImageContainer i : holder.tweetMutiImageRequest) {
			if (i != null)
				i.cancelRequest();
		}

		final HashMap<String, String> map = setMap(mList.get(position));
		// The listener below is rebuilt on every bind and captures this comment, so a recycled
		// card always acts on the item it currently shows.
		final CommentBean commentBean=mList.get(position);

    	View.OnClickListener onClickListener=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
				builder.setTitle("选择操作");
		        builder.setItems(R.array.weibodetail_item_dialog, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) 
		            {   
		            	// which is the index of the tapped entry in
		            	// R.array.weibodetail_item_dialog; any index other than 0 or 1 does
		            	// nothing.
		            	switch(which)
		            	{
		            		case 0:
		            			Intent intent_reply=new Intent(mContext,WriteReplyToCommentActivity.class);
		            			// The token is read from AccessTokenKeeper at tap time, and the
		            			// whole comment goes along as the msg extra.
		            			intent_reply.putExtra("token", AccessTokenKeeper.getToken(LunaApplication.getContext()));
		            			intent_reply.putExtra("msg", commentBean);
		            			mContext.startActivity(intent_reply);
		            			break;
		            		case 1:
		            			ClipboardManager cm=(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		            			cm.setPrimaryClip(ClipData.newPlainText("sinaweibo", commentBean.getText()));
		            			Toast.makeText(LunaApplication.getContext(), "复制成功!", Toast.LENGTH_SHORT).show();
		            			break;
		            	}
		            }
		        });
		        builder.show();
			}
    	  
    	};

    	
		holder.setIsBusy(isBusy);
		holder.refreshTxt(map);
		holder.refreshPic(map);

		MyURLSpan.setCanClick(true);
		
		convertView.setOnClickListener(onClickListener);
		// Set on the text view as well as the card, so taps on the text also open the dialog.
		convertView.findViewById(R.id.home_text).setOnClickListener(onClickListener);

		return convertView;
	}
	
	/**
	 * 将Weibo包裹在HashMap里以统一所有WeiBo父接口在视觉上的特征
	 */
	public HashMap<String, String> setMap(final CommentBean msg) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(msg.getIdLong()));
		map.put("screen_name", msg.getUser().getScreen_name());
		try {
			// If the date cannot be parsed, the trace is printed and the map simply has no time
			// entry.
			map.put("time", TimeUtility.ParseUTCDate(msg.getCreated_at()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		map.put("source", msg.getSource());
		map.put("text", msg.getText());
		map.put("icon_url", msg.getUser().getProfile_image_url());
		map.put("name", msg.getUser().getName());
		// These three entries are fixed values not read from the comment, so every card gets the
		// same ones.
		map.put("reposts_count", "-1");
		map.put("comments_count", "-1");
		map.put("image_num", "0");
		
		return map;
	}
	
	public ViewHolderUtility getHolder(View view, Context context) {
		// The first bind of a view creates the holder with the given context and stores it in the
		// tag; later binds of the same recycled view get that instance back.
		ViewHolderUtility holder = (ViewHolderUtility) view.getTag();
		if (holder == null) {
			holder = new ViewHolderUtility(view, context);
			view.setTag(holder);
		}
		return holder;
	}

	
}
