/*
 * Binds comment rows from a cursor into card views and gives each row a long-press menu. bindView
 * turns the row into a CommentBean, flattens it into a string map that ViewHolderUtility renders,
 * and builds a second, fuller map of the commented post for the detail screen. The bean and the
 * detail map go to a new long-click listener for each bind, and its dialog replies to, opens,
 * deletes or copies the comment. Deletion runs RemoveTask on the thread pool and reports by toast.
 * The isBusy flag, set from outside, is copied to the holder on every bind.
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
import android.support.v4.widget.CursorAdapter;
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
import com.bravinix.luna.bean.CommentBean;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.send.activity.WriteReplyToCommentActivity;
import com.bravinix.luna.send.dao.DestroyCommentDao;
import com.bravinix.luna.send.utils.MyAsyncTask;
import com.bravinix.luna.send.utils.WeiboException;
import com.bravinix.luna.utils.CommonUtility;
import com.bravinix.luna.utils.TimeUtility;
import com.bravinix.luna.utils.ViewHolderUtility;

import java.text.ParseException;
import java.util.HashMap;

public class CommentAdapter extends CursorAdapter {

	public Context mContext;
	private LayoutInflater mLayoutInflater;
	private TextView name;
	private ImageView icon;
	private ListView mListView;
	private Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255, 201, 201, 201));
	
	private boolean isBusy = false;


	public CommentAdapter(Context context, ListView listview) {
		// Starts with no cursor and without auto-requery, so rows appear only once a cursor is
		// supplied.
		super(context, null, false);

		mContext = context;
		// The context must be an Activity; any other context fails this cast.
		mLayoutInflater = ((Activity) mContext).getLayoutInflater();
		this.mListView = listview;
	}

	public void setIsBusy(boolean isBusy) {
		this.isBusy = isBusy;
	}

	public boolean getIsBusy() {
		return isBusy;
	}

	@Override
	public CommentBean getItem(int position) {
		// Repositions the adapter's own cursor, the one the list binds from, before reading the
		// row into a bean.
		mCursor.moveToPosition(position);
		return CommentBean.fromCursor(mCursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mLayoutInflater.inflate(R.layout.card_layout, null);
		icon = (ImageView) view.findViewById(R.id.home_icon);
		name = (TextView) view.findViewById(R.id.home_name);
		
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A recycled card brings back its earlier holder, so image loads it started for an earlier
		// row are cancelled below before new ones begin.
		ViewHolderUtility holder = getHolder(view, context);
		
		// cancel image loads still pending for the recycled view
		if (holder.imageRequest != null)
			holder.imageRequest.cancelRequest();
		
		if (holder.iconRequest != null)
			holder.iconRequest.cancelRequest();
		
		for (ImageLoader.ImageContainer i : holder.mutiImageRequest) 
			if (i != null)
				i.cancelRequest();
		
		if (holder.tweetImageRequest != null)
			holder.tweetImageRequest.cancelRequest();
		
		for (ImageLoader.ImageContainer i : holder.tweetMutiImageRequest) 
			if (i != null)
				i.cancelRequest();
			
		// List positions count header views and cursor positions do not, so the header count is
		// added: with one header, cursor row 0 is list item 1. A checked row is shown disabled.
		if (mListView.isItemChecked(cursor.getPosition() + mListView.getHeaderViewsCount())) {
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
		}

		// Both maps are rebuilt on every bind, so the long-press menu always acts on the row now
		// bound to this view.
		CommentBean comment = CommentBean.fromCursor(cursor);
		HashMap<String, String> map = setMap(comment);
		HashMap<String, String> map_for_detail = setMapForDetail(comment);
		// The holder gets the adapter's current isBusy value before its text and pictures are
		// refreshed from the map.
		holder.setIsBusy(isBusy);
		holder.refreshTxt(map);
		holder.refreshPic(map);

		// One listener serves the card and both text views, so a long press on either text opens
		// the same menu.
		LongClickListenerSub longClickListenerSub = new LongClickListenerSub(comment, map_for_detail);
		view.setOnLongClickListener(longClickListenerSub);
		view.findViewById(R.id.home_text).setOnLongClickListener(longClickListenerSub);
		view.findViewById(R.id.tweet_text).setOnLongClickListener(longClickListenerSub);

	}

	class LongClickListenerSub implements View.OnLongClickListener {
		private CommentBean comment;
		private HashMap<String, String> map_for_detail;

		public LongClickListenerSub(CommentBean comment, HashMap<String, String> map_for_detail) {
			this.comment = comment;
			this.map_for_detail = map_for_detail;
		}

		@Override
		public boolean onLongClick(View v) {
			AlertDialog.Builder b = new AlertDialog.Builder(mContext);
			b.setTitle("选择操作");
			// The items come from R.array.commentadapter_dialog, and their order must match the
			// which cases in subDialog: 0 reply, 1 open the post, 2 delete, 3 copy.
			b.setItems(R.array.commentadapter_dialog, new subDialog(comment, map_for_detail));
			b.show();
			return true;
		}

	}

	class subDialog implements DialogInterface.OnClickListener {
		private CommentBean comment;
		private HashMap<String, String> map_for_detail;

		public subDialog(CommentBean comment, HashMap<String, String> map_for_detail) {
			this.comment = comment;
			this.map_for_detail = map_for_detail;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				Intent intent = new Intent(mContext, WriteReplyToCommentActivity.class);
				intent.putExtra("token", AccessTokenKeeper.getToken(LunaApplication.getContext()));
				// The reply screen gets the whole comment plus the token.
				intent.putExtra("msg", comment);
				mContext.startActivity(intent);
				break;
			case 1:
				// Sends the same extra keys, map and status, that WeiboDetailActivity reads in
				// onCreate.
				Intent detailIntent = new Intent(Constants.WEIBODETAIL);
				detailIntent.putExtra("map", map_for_detail);
				detailIntent.putExtra("status", comment.getStatus());
				mContext.startActivity(detailIntent);
				break;
			case 2:
				// Each pick starts a new task, and nothing keeps or cancels earlier ones.
				String cid = comment.getId();
				Toast.makeText(mContext, " 正在删除评论~", Toast.LENGTH_LONG).show();
				RemoveTask removeTask = new RemoveTask(AccessTokenKeeper.getToken(LunaApplication.getContext()), cid);
				removeTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case 3:
				ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("sinaweibo", comment.getText()));
				Toast.makeText(LunaApplication.getContext(), "复制成功!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Builds the row's display map. Counts are -1 and both image numbers are 0 for a comment. The
	 * quoted part comes from the replied-to comment when there is one, else from the commented
	 * post; a null user there marks it deleted, with tweet_name null and tweet_text the deleted
	 * string. If the date fails to parse, the time key is left out.
	 */
	public HashMap<String, String> setMap(CommentBean comment) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", comment.getId());
		map.put("screen_name", comment.getUser().getScreen_name());
		try {
			map.put("time", TimeUtility.ParseUTCDate(comment.getCreated_at()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		map.put("source", comment.getSource());
		map.put("text", comment.getText());
		map.put("name", comment.getUser().getName());
		map.put("icon_url", comment.getUser().getProfile_image_url());
		map.put("reposts_count", String.valueOf(-1));
		map.put("comments_count", String.valueOf(-1));
		if (comment.getReply_comment() != null) {
			if (comment.getReply_comment().getUser() != null) {
				map.put("tweet_name", comment.getReply_comment().getUser().getName());
				map.put("tweet_text", comment.getReply_comment().getText());
			} else {
				map.put("tweet_name", null);
				map.put("tweet_text", mContext.getResources().getString(R.string.deleted));
			}
		} else {
			if (comment.getStatus().getUser() != null) {
				map.put("tweet_name", comment.getStatus().getUser().getName());
				map.put("tweet_text", comment.getStatus().getText());
			} else {
				map.put("tweet_name", null);
				map.put("tweet_text", mContext.getResources().getString(R.string.deleted));
			}
		}
		map.put("tweet_image_num", "0");
		map.put("image_num", "0");
		return map;
	}

	/**
	 * Flattens the commented post for the detail screen. Retweet fields carry a tweet_ prefix and
	 * appear only when the post is a repost. A post with no user is taken as deleted and gets
	 * placeholder values.
	 */
	public HashMap<String, String> setMapForDetail(CommentBean comment) {
		MessageBean status = comment.getStatus();
		HashMap<String, String> map = new HashMap<String, String>();
		if (status.getUser() != null) {
			map.put("id", String.valueOf(status.getIdLong()));
			map.put("screen_name", status.getUser().getScreen_name());
			try {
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
					// Picture keys count from 1 while the URL lists count from 0: with 3 pictures
					// this writes tweet_image1 to tweet_image3 and tweet_image_large1 to
					// tweet_image_large3 from list indexes 0 to 2.
					for (int i = 1; i < status.getRetweeted_status().getPicCount() + 1; i++) {
						map.put("tweet_image" + i, String.valueOf(status.getRetweeted_status().getMiddlePicUrls().get(i - 1)));
						map.put("tweet_image_large" + i, String.valueOf(status.getRetweeted_status().getHighPicUrls().get(i - 1)));
					}
				} else {
					// 原微博已被删除时
					map.put("tweet_name", null);
					map.put("tweet_text", mContext.getResources().getString(R.string.deleted));
					map.put("tweet_image_num", "0");
				}
			}
			map.put("image_num", String.valueOf(status.getPicCount()));
			// Same numbering for the post's own pictures; with 0 pictures only image_num is
			// written.
			for (int i = 1; i < status.getPicCount() + 1; i++) {
				map.put("image" + i, String.valueOf(status.getMiddlePicUrls().get(i - 1)));
				map.put("image_large" + i, String.valueOf(status.getHighPicUrls().get(i - 1)));
			}
		} else {
			// 该微博已被删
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
	
	public ViewHolderUtility getHolder(View view, Context context) {
		ViewHolderUtility holder = (ViewHolderUtility) view.getTag();
		// The holder is built once per card view and kept in its tag, so later binds reuse it.
		if (holder == null) {
			holder = new ViewHolderUtility(view, context);
			view.setTag(holder);
		}
		return holder;
	}

	class RemoveTask extends MyAsyncTask<Void, Void, Boolean> {
		String token;
		String id;
		WeiboException e;
		int positon;

		public RemoveTask(String token, String id) {
			this.token = token;
			this.id = id;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DestroyCommentDao destroyCommentDao = new DestroyCommentDao(token, id);
			Boolean result = false;
			try {
				result = destroyCommentDao.destroy();
			} catch (WeiboException e) {
				this.e = e;
				// As in the detail screen's task, the exception is kept and the task cancelled, so
				// onCancelled shows its message and onPostExecute does not run.
				cancel(true);
			}
			return result;
		}

		@Override
		protected void onCancelled(Boolean aBoolean) {
			super.onCancelled(aBoolean);
			// isAllNotNull(e) limits the toast to cancellations that carry an exception.
			if(CommonUtility.isAllNotNull(e))
				Toast.makeText(mContext, e.getError(), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// Success only shows a toast; this task does not change the cursor, so the deleted row
			// stays in the list until the data is loaded again.
			if (aBoolean) {
				Toast.makeText(mContext, "删除评论成功! 刷新下看看吧~", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
