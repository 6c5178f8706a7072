/*
 * Shows one user's profile: a header with avatar, screen name, shortened description and post,
 * following and follower counts, above a paged list of that user's posts, plus follow or unfollow
 * actions in the hosting UserInfoActivity's menu. Each loadData call sends two Volley requests
 * through executeRequest, one for a timeline page and one for the profile, both keyed by the
 * screen name or the id given at construction. Paging runs on lastId: a first-page load asks for
 * the newest posts, a next-page load asks for posts older than the last one shown, and -1 marks
 * the end. Timeline responses set lastId on a worker thread, then change the list shared with
 * UserInfoAdapter on the main thread, and firstPageLoads lets stale responses be dropped. Follow
 * and unfollow run in background tasks that swap which menu item is visible.
 */
package com.bravinix.luna.fragment;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.activity.UserInfoActivity;
import com.bravinix.luna.adapter.CardsAnimationAdapter;
import com.bravinix.luna.adapter.UserInfoAdapter;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.bean.MessageListBean;
import com.bravinix.luna.bean.UserBean;
import com.bravinix.luna.data.API;
import com.bravinix.luna.data.GsonRequest;
import com.bravinix.luna.data.RequestManager;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.send.dao.FriendshipsDao;
import com.bravinix.luna.send.utils.MyAsyncTask;
import com.bravinix.luna.send.utils.WeiboException;
import com.bravinix.luna.utils.CommonUtility;
import com.bravinix.luna.utils.TaskUtility;
import com.bravinix.luna.utils.ViewHolderUtility;
import com.bravinix.luna.view.LoadingFooter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Listens to its own ListView's scrolling to pause image work and to trigger next-page loads, and
 * to the activity's pull-to-refresh attacher to reload from the newest post.
 */
public class UserInfoFragment extends BaseFragment implements AbsListView.OnScrollListener
 ,PullToRefreshAttacher.OnRefreshListener{
	
	private static final String TAG = UserInfoFragment.class.getSimpleName();
	private ListView mListView;
	private UserInfoAdapter mAdapter;
    /**
     * Owned by UserInfoActivity and only borrowed here; the same attacher drives the refresh
     * spinner for first-page loads.
     */
    public PullToRefreshAttacher mPullToRefreshAttacher;
	private View rootView;
	private ArrayList<HashMap<String, String>> mList;
	private long userid ;
	private LoadingFooter mFooter;
	private ActionBar actionBar;
	
	private RelativeLayout headerView;
	private NetworkImageView user_avatar;
	private TextView user_name,user_sign,weibo_num,follow_num,fans_num;
	/**
	 * Rebuilt on every loadData call, so it only holds the timeline URL of the latest request.
	 */
	private String url;
	private String screen_name;
	private String id;
	private String username;
	// Written by the response tasks' worker threads and read on the main thread.
	private volatile long lastId = 1;
	// Counts first-page loads. A timeline response to a request sent before the latest first-page
	// load is dropped, so it neither empties the list nor moves lastId.
	private int firstPageLoads = 0;
	private boolean use_id = false;
	private Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(0xff,
			0xc9, 0xc9, 0xc9));
	/**
	 * For the system to recreate the fragment with; its activity then puts a new one in its place.
	 */
	public UserInfoFragment() {
	}

	/**
	 * With use_id false the value is a screen name, otherwise a user id; exactly one of
	 * screen_name and id is set, and loadData picks the matching API URL form from the same flag.
	 */
	public UserInfoFragment(String value,boolean use_id){
		this.use_id = use_id;
		if(!use_id){
			screen_name = value;
		}else{
			id = value;
		}
		
		
	}
	

    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mList = new ArrayList<HashMap<String, String>>();
	}
 
	int refreshtime = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.userinfo, null);	
		headerView = (RelativeLayout)inflater.inflate(R.layout.userinfoheader,null);	
		user_avatar = (NetworkImageView)headerView.findViewById(R.id.avatar);
		user_name = (TextView)headerView.findViewById(R.id.user_name);
		user_sign = (TextView)headerView.findViewById(R.id.user_sign);
		weibo_num = (TextView)headerView.findViewById(R.id.weibo_num);
		follow_num = (TextView)headerView.findViewById(R.id.follow_num);
		fans_num = (TextView)headerView.findViewById(R.id.fans_num);
		mListView = (ListView) rootView.findViewById(R.id.home_list);
		actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// A placeholder title that the profile response replaces with the user's screen name.
		actionBar.setTitle("  用户主页");
		actionBar.setDisplayShowHomeEnabled(false);
		
		// This depends on UserInfoActivity having set its attacher before this view is created.
		mPullToRefreshAttacher = ((UserInfoActivity) getActivity()).mPullToRefreshAttacher;
		mPullToRefreshAttacher.setRefreshableView(mListView, this);
		// The adapter is handed the same list object that the timeline responses clear and fill,
		// so notifyDataSetChanged is enough to show new pages; list is already built here because
		// field initializers run at construction.
		mAdapter = new UserInfoAdapter(getActivity(), mListView, list);
		
		mFooter = new LoadingFooter(this.getActivity());
		// Header and footer are added before setAdapter, which ListView requires on older platform
		// versions.
		mListView.addHeaderView(headerView);
		mListView.addFooterView(mFooter.getView());
		CardsAnimationAdapter animationAdatpter = new CardsAnimationAdapter(mAdapter);
	        animationAdatpter.setListView(mListView);
	    mListView.setAdapter(animationAdatpter);
		mListView.setOnScrollListener(this);
		
		// When a row leaves the screen, every avatar and picture slot in its holder is emptied, so
		// a reused row does not keep showing the previous post's images.
		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				ViewHolderUtility holder = mAdapter
						.getHolder(view, mAdapter.mContext);
				holder.icon.setImageDrawable(null);
				holder.singleImage.setImageDrawable(null);
				holder.tweetSingleImage.setImageDrawable(null);
				holder.mutiImage1.setImageDrawable(null);
				holder.mutiImage2.setImageDrawable(null);
				holder.mutiImage3.setImageDrawable(null);
				holder.mutiImage4.setImageDrawable(null);
				holder.mutiImage5.setImageDrawable(null);
				holder.mutiImage6.setImageDrawable(null);
				holder.mutiImage7.setImageDrawable(null);
				holder.mutiImage8.setImageDrawable(null);
				holder.mutiImage9.setImageDrawable(null);
				holder.tweetMutiImage1.setImageDrawable(null);
				holder.tweetMutiImage2.setImageDrawable(null);
				holder.tweetMutiImage3.setImageDrawable(null);
				holder.tweetMutiImage4.setImageDrawable(null);
				holder.tweetMutiImage5.setImageDrawable(null);
				holder.tweetMutiImage6.setImageDrawable(null);
				holder.tweetMutiImage7.setImageDrawable(null);
				holder.tweetMutiImage8.setImageDrawable(null);
				holder.tweetMutiImage9.setImageDrawable(null);

			}

		});
	
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Lets the pull-to-refresh header redraw itself for the new orientation or size.
	    mPullToRefreshAttacher.getHeaderTransformer().onConfigurationChanged(getActivity());
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The first load is started once the views are attached, after the window has built the
		// menu that the profile's response writes to.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				loadFirstPage();
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();

	}



	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Touch scrolling and flinging mark the adapter busy; only the idle state releases it and
		// catches up on pictures held back meanwhile.
		switch (scrollState) {

		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mAdapter.setIsBusy(true);
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mAdapter.setIsBusy(true);
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mAdapter.setIsBusy(false);

			int count = view.getChildCount();

			for (int i = 0; i < count; i++) {

				View v = view.getChildAt(i);

				ViewHolderUtility holderUtility = mAdapter.getHolder(v,
						mAdapter.mContext);
				holderUtility.setIsBusy(false);
				// A visible row whose data map says pic_ready "false" had its pictures skipped
				// while busy; it is refreshed now and flagged "true" so the next idle pass skips
				// it.
				if ((holderUtility.mMap != null)
						&& (holderUtility.mMap.get("pic_ready") != null)
						&& (holderUtility.mMap.get("pic_ready").equals("false"))) {
					holderUtility.refreshPic(holderUtility.mMap);
					holderUtility.mMap.put("pic_ready", "true");
				}

			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 如果到了最后一个item
		if (mFooter.getState() == LoadingFooter.State.Loading
				|| mFooter.getState() == LoadingFooter.State.TheEnd) {
			return;
		}
		// Loads more when the last visible position is within one of the end and the list holds
		// real posts, not just the header and footer. Example: one header, one footer and 10 posts
		// give totalItemCount 12; first visible 3 with 8 visible gives 3 + 8 + 1 = 12, so a page
		// is requested.
		if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount
				&& totalItemCount != 0
				&& totalItemCount != mListView.getHeaderViewsCount()
						+ mListView.getFooterViewsCount()
				&& mAdapter.getCount() > 0) {

			loadNextPage();
		}

	}

	/**
	 * lastId is not reset here: it is 1 for the very first load, and onRefreshStarted resets it
	 * before calling this, so both cases request the newest page.
	 */
	public void loadFirstPage() {

		// Paging may go on again after an end was reached.
		firstPageLoads++;
		mFooter.setState(LoadingFooter.State.Idle);
		loadData(true);
	}

	/**
	 * Setting the footer to Loading first makes onScroll return early until the request finishes,
	 * so the scroll events that keep firing meanwhile do not send duplicate page requests.
	 */
	public void loadNextPage() {

		// When lastId is -1 no request is sent and the footer shows the end. onScroll ignores
		// everything while the footer shows the end, so no more pages are asked for until a first
		// page is loaded.
		mFooter.setState(LoadingFooter.State.Loading);
		if (lastId != -1)
			loadData(false);
		else
			mFooter.setState(LoadingFooter.State.TheEnd);
	}

	private ArrayList<MessageBean> list = new ArrayList<MessageBean>();
	private String user_url ;
	public void loadData(final boolean isFirst) {

		// A pull gesture already shows the spinner; a first load started in code turns it on here
		// so the success and error paths can both end it.
		if (!mPullToRefreshAttacher.isRefreshing() && isFirst) {
			mPullToRefreshAttacher.setRefreshing(true);
		}
		
		// Captures the first-page generation at send time. Example: a next-page request goes out
		// with loads 1, the user pulls to refresh and firstPageLoads becomes 2; when the old
		// response arrives 1 != 2, so it is ignored.
		final int loads = firstPageLoads;
		// Read when the request is sent: a request sent with lastId 1 asks for the newest page.
		final boolean firstPage = lastId == 1;
		// Both URL forms take the access token, the page size from settings, max_id and the
		// URL-encoded user key. Example: with lastId 5000 the request carries max_id 4999.
		if(!use_id){
			try {
				// lastId-1是为了去除max_id的重复性，避免重复加载微博
			url = String.format(
					API.USER_TIMELINE_URL_SCREEN_NAME,
					AccessTokenKeeper.getToken(getActivity()),
					settingUtility.getRefresh_count(), lastId - 1,URLEncoder.encode(screen_name,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		}else{
			try {
				url = String.format(
						API.USER_TIMELINE_URL_ID,
						AccessTokenKeeper.getToken(getActivity()),
						settingUtility.getRefresh_count(), lastId - 1,URLEncoder.encode(id,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// Each call sends a timeline request first and a profile request after it, so every page
		// load, first or next, also refreshes the header and menu.
		executeRequest(new GsonRequest<MessageListBean>(
				url, MessageListBean.class, null, 
				new Response.Listener<MessageListBean>() {

					@Override
					public void onResponse(final MessageListBean messageListBean) {
						if (loads != firstPageLoads) {
							return;
						}
						// Only the new lastId is computed off the main thread; everything touching
						// the list or views waits for onPostExecute.
						TaskUtility.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
							@Override
							protected Object doInBackground(Object... params) {
								List<MessageBean> statuses = messageListBean.getStatuses();
								Log.e("statuses", statuses+"");

								// An empty page sets -1, which makes the next loadNextPage show
								// the end instead of sending. Otherwise lastId becomes the id of
								// the oldest post in the page, e.g. posts 900 down to 800 give
								// lastId 800.
								if (messageListBean.getStatuses().size() == 0) {
									lastId = -1;
								} else {
									lastId = messageListBean.getStatuses()
											.get(messageListBean.getStatuses().size() - 1)
											.getIdLong();}
								return null;}

							@Override
							protected void onPostExecute(Object o) {
								// The list is emptied only for a response to a first-page request
								// (lastId reset to 1, max_id 0). The list itself changes on the
								// main thread, where the adapter reads it.
								if (firstPage) {
									list.clear();
								}
								list.addAll(messageListBean.getStatuses());
								// isFirst decides which indicator to close: the pull-to-refresh
								// spinner for first pages, the footer for later pages.
								if (isFirst) {
									mPullToRefreshAttacher.setRefreshComplete();
								} else {
									mFooter.setState(LoadingFooter.State.Idle, 3000);
								}
								mAdapter.notifyDataSetChanged();
							}
						});}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LunaApplication.getContext(),
								R.string.refresh_list_failed,
								Toast.LENGTH_SHORT).show();
						// The error path closes the same indicator as success but leaves the list
						// and lastId untouched, so the next scroll or pull asks for the same page
						// again.
						if (isFirst) {
							mPullToRefreshAttacher.setRefreshComplete();
						} else {
							mFooter.setState(LoadingFooter.State.Idle, 3000);
						}
					}
				}));
		
		try {
		// The profile URL takes the encoded screen name stored in username, or the encoded id.
		if(!use_id){
			username = URLEncoder.encode(screen_name,"utf-8");
		}else{
			id = URLEncoder.encode(id,"utf-8");
		}
	} catch (UnsupportedEncodingException e2) {
		e2.printStackTrace();
	}

	
		

		
		if (!use_id) {
			user_url = String
					.format(API.USER_INFO_SCREEN_NAME,
							AccessTokenKeeper
									.getToken(getActivity()), username);
		} else {
			user_url = String
					.format(API.USER_INFO_ID,
							AccessTokenKeeper
									.getToken(getActivity()), id);
		}
		

		
		executeRequest(new GsonRequest<UserBean>(
				user_url, UserBean.class, null, 
					new Response.Listener<UserBean>(){

						@Override
						public void onResponse(final UserBean userBean) {
							
							// The avatar is fetched through the shared Volley image loader kept by
							// RequestManager.
							user_avatar.setImageUrl(userBean.getAvatar_large(), RequestManager.mImageLoader);
							 user_name.setText(userBean.getScreen_name());
							 actionBar.setTitle("  "+userBean.getScreen_name());
							 // The profile also feeds the activity: its screen_name field, its
							 // at_state flag and the icon of the at menu item.
							 UserInfoActivity activity = (UserInfoActivity) getActivity();
							 activity.screen_name = userBean.getScreen_name();
							 activity.at_state = true;
							 activity.menu.findItem(R.id.at).setIcon(R.drawable.at_dark);
							
							 // When the shown user's id matches the logged-in UID, both follow
							 // actions are hidden, since a user cannot follow themself.
							 if(String.valueOf(userBean.getId()).equals(AccessTokenKeeper.getUID(LunaApplication.getContext()))){
								 activity.menu.findItem(R.id.menu_follow).setVisible(false);
								 activity.menu.findItem(R.id.menu_unfollow).setVisible(false);
								 

							 }else{
								 // Only the action that fits the current relationship gets a click
								 // listener; the other is hidden, and the tasks swap them after a
								 // successful change.
								 if(userBean.isFollowing()){
									 activity.menu.findItem(R.id.menu_follow).setVisible(false);
									 activity.menu.findItem(R.id.menu_unfollow).setOnMenuItemClickListener(unfollowListener(userBean));

								 }else{
									 activity.menu.findItem(R.id.menu_unfollow).setVisible(false);
									 activity.menu.findItem(R.id.menu_follow).setOnMenuItemClickListener(followListener(userBean));
								 }
							 }
						
							 String description = userBean.getDescription();
								// A missing description shows as blank; one over 30 characters
								// keeps its first 30 plus "...", e.g. 45 characters become 33.
								if(description == null){
									description = "";
								}else{
									if(description.length() > 30){
										description = description.substring(0, 30);
										description = description + "...";
									}}
							 user_sign.setText(description );
							 
							 // Counts are formatted by CommonUtility before being prefixed with
							 // their labels.
							 weibo_num.setText("微博 "+CommonUtility.convertStateNumberToString(userBean.getStatuses_count()));
							 follow_num.setText("关注 "+CommonUtility.convertStateNumberToString(userBean.getFriends_count()));
							 fans_num.setText("粉丝 "+CommonUtility.convertStateNumberToString(userBean.getFollowers_count()));
								 
						}}, new Response.ErrorListener() {

							// A failed profile request leaves the header and menu as they were.
							@Override
							public void onErrorResponse(VolleyError error) {

							}
						}));
		
	}

	@Override
	public void onRefreshStarted(View view) {
		// Resetting to 1 before loading makes the request send max_id 0 and marks it as a first
		// page, so its response replaces the list instead of appending.
		lastId = 1;
        loadFirstPage();
	}

	
	/**
	 * The follow action's listener: it starts a FollowTask for the given user.
	 */
	private MenuItem.OnMenuItemClickListener followListener(final UserBean user) {
		return new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Toast.makeText(LunaApplication.getContext(), "正在关注", Toast.LENGTH_SHORT).show();
				new FollowTask(user).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
				// Returning true marks the click as handled.
				return true;
			}
		};
	}

	/**
	 * The unfollow action's listener: it starts an UnFollowTask for the given user.
	 */
	private MenuItem.OnMenuItemClickListener unfollowListener(final UserBean user) {
		return new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Toast.makeText(LunaApplication.getContext(), "正在取消关注", Toast.LENGTH_SHORT).show();
				new UnFollowTask(user).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
				return true;
			}
		};
	}

	/**
	 * Unfollows on a pool thread through FriendshipsDao; onPreExecute grabs the activity's menu on
	 * the main thread so onPostExecute can swap the follow actions afterwards.
	 */
	private class UnFollowTask extends MyAsyncTask<Void, UserBean, UserBean> {

		UserBean user;
		Menu menu;
		public UnFollowTask(UserBean user) {
			this.user = user;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			menu = ((UserInfoActivity) getActivity()).menu;
		}

		@Override
		protected UserBean doInBackground(Void... params) {
			FriendshipsDao dao = new FriendshipsDao(AccessTokenKeeper.getToken(LunaApplication.getContext()));
			// The user is named by uid when its string form is non-empty, otherwise by screen
			// name.
			if (!TextUtils.isEmpty(String.valueOf(user.getId()))) {
				dao.setUid(String.valueOf(user.getId()));
			} else {
				dao.setScreen_name(String.valueOf(user.getScreen_name()));
			}
			try {
				return dao.unFollowIt();
			} catch (WeiboException e) {

				this.e = e;
				// Cancelling after a WeiboException routes the result to onCancelled instead of
				// onPostExecute, so the success toast and menu swap only happen when the call
				// returned normally.
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled(UserBean userBean) {
			super.onCancelled(userBean);
			if (e != null) {
				// 20522: the user is not being followed
				if (e.getError_code() == 20522) {
					user.setFollowing(false);

				}
			}
		}

		WeiboException e;

		@Override
		protected void onPostExecute(UserBean o) {
			super.onPostExecute(o);
			Toast.makeText(LunaApplication.getContext(),LunaApplication.getContext().getString(R.string.unfollow_successfully),Toast.LENGTH_SHORT).show();
			user.setFollowing(false);
			// The follow action now stands in the unfollow action's place.
			menu.findItem(R.id.menu_unfollow).setVisible(false);
			menu.findItem(R.id.menu_follow).setVisible(true).setOnMenuItemClickListener(followListener(user));
		}

	}
	
	/**
	 * Mirrors UnFollowTask for following: same uid-or-screen-name choice, same cancel-on-error
	 * path, and on success the unfollow action takes the follow action's place.
	 */
	private class FollowTask extends MyAsyncTask<Void, UserBean, UserBean> {
		UserBean user;
		Menu menu;
		public FollowTask(UserBean user) {
			this.user= user;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			menu = ((UserInfoActivity) getActivity()).menu;
		}

		@Override
		protected UserBean doInBackground(Void... params) {
			FriendshipsDao dao = new FriendshipsDao(AccessTokenKeeper.getToken(LunaApplication.getContext()));
			if (!TextUtils.isEmpty(String.valueOf(user.getId()))) {
				dao.setUid(String.valueOf(user.getId()));
			} else {
				dao.setScreen_name(user.getScreen_name());
			}
			try {
				return dao.followIt();
			} catch (WeiboException e) {

				this.e = e;
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled(UserBean userBean) {
			super.onCancelled(userBean);
		}

		WeiboException e;

		@Override
		protected void onPostExecute(UserBean o) {
			super.onPostExecute(o);
			Toast.makeText(LunaApplication.getContext(),LunaApplication.getContext().getString(R.string.follow_successfully),Toast.LENGTH_LONG).show();
			user.setFollowing(true);
			// The unfollow action now stands in the follow action's place.
			menu.findItem(R.id.menu_follow).setVisible(false);
			menu.findItem(R.id.menu_unfollow).setVisible(true).setOnMenuItemClickListener(unfollowListener(user));
		}

	}


	
}
