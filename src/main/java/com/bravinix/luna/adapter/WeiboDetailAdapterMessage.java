/*
 * Shows a list of MessageBean items as cards in a ListView, using the same card layout and
 * ViewHolderUtility as the comment list but without click handling. getView reuses or inflates the
 * view, gets its holder from the tag through getHolder, cancels that holder's pending image loads
 * and fills it from the map that setMap builds. The busy flag is copied into the holder on each
 * bind.
 */
package com.bravinix.luna.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.helper.MyURLSpan;
import com.bravinix.luna.utils.TimeUtility;
import com.bravinix.luna.utils.ViewHolderUtility;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class WeiboDetailAdapterMessage extends BaseAdapter{
	public Context mContext;
	private LayoutInflater mLayoutInflater;
	private ListView mListView;
	private ArrayList<MessageBean> mList;
	private boolean isBusy=false;
    private ImageView icon;
    private TextView name;

    public WeiboDetailAdapterMessage(Context context, ListView listView, ArrayList<MessageBean> list)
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
	public MessageBean getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids equal positions, so they change when items move.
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
		// The holder still keeps the requests started for the row this view showed before;
		// cancelling them stops those images from landing in the new row.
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

		// The map is rebuilt from the message on every bind; nothing is cached between binds.
		final HashMap<String, String> map = setMap(mList.get(position));

    	
		holder.setIsBusy(isBusy);
		holder.refreshTxt(map);
		holder.refreshPic(map);
		MyURLSpan.setCanClick(true);
		return convertView;
	}
	
	/**
	 * 将Weibo包裹在HashMap里以统一所有WeiBo父接口在视觉上的特征
	 */
	public HashMap<String, String> setMap(final MessageBean msg) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(msg.getIdLong()));
		map.put("screen_name", msg.getUser().getScreen_name());
		try {
			// A date that cannot be parsed leaves the map without a time entry; the trace is only
			// printed.
			map.put("time", TimeUtility.ParseUTCDate(msg.getCreated_at()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		map.put("source", msg.getSource());
		map.put("text", msg.getText());
		map.put("icon_url", msg.getUser().getProfile_image_url());
		map.put("name", msg.getUser().getName());
		// These three values are constants, not taken from the message.
		map.put("reposts_count", "-1");
		map.put("comments_count", "-1");
		map.put("image_num", "0");
		
		return map;
	}
	
	public ViewHolderUtility getHolder(View view, Context context) {
		// A holder is created with the context and stored in the tag only on a view's first bind;
		// recycled views return the stored one.
		ViewHolderUtility holder = (ViewHolderUtility) view.getTag();
		if (holder == null) {
			holder = new ViewHolderUtility(view, context);
			view.setTag(holder);
		}
		return holder;
	}

	
}
