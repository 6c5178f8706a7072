package com.bravinix.luna.fragment;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.adapter.CardsAnimationAdapter;
import com.bravinix.luna.adapter.MessageAdapter;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.bean.MessageListBean;
import com.bravinix.luna.dao.MessageDataHelper;
import com.bravinix.luna.data.API;
import com.bravinix.luna.data.GsonRequest;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.utils.TaskUtility;
import com.bravinix.luna.utils.ViewHolderUtility;
import com.bravinix.luna.view.LoadingFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Home timeline list. Pages fetched from the network are written to the local message table, and
 * the list shows that table through a cursor loader. Only the database feeds the adapter; network
 * responses never touch it directly.
 */
public class HomepageFragment extends BaseFragment implements
		AbsListView.OnScrollListener, PullToRefreshAttacher.OnRefreshListener,
		LoaderManager.LoaderCallbacks<Cursor>, View.OnTouchListener {

	private ArrayList<HashMap<String, String>> mList;
	private ListView mListView;

	private MessageDataHelper mMessageDataHelper;
	private MessageAdapter mAdapter;
	private String url;
	private LoadingFooter mFooter;
	private View rootView;
	private static HomepageFragment mFragment;

	private static final String TAG = HomepageFragment.class.getSimpleName();
	/**
	 * Paging cursor. 1 means nothing stored since the last reset, so the next response replaces
	 * the table. -1 means the last page came back empty, so no more pages are requested. Any other
	 * value is the id of the oldest status stored so far. Written by the response tasks' worker
	 * threads and read on the main thread.
	 */
	private volatile long lastId = 1;
	/**
	 * Counts first-page loads. A response to a request sent before the latest first-page load is
	 * dropped, so it neither replaces the table nor moves lastId.
	 */
	private int firstPageLoads = 0;

	public static PullToRefreshAttacher mPullToRefreshAttacher;

	/**
	 * Returns one shared instance, created on the first call and reused after that.
	 */
	public static HomepageFragment getInstance() {
		if (mFragment == null)
			mFragment = new HomepageFragment();
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = new ArrayList<HashMap<String, String>>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null parent, the layout_ attributes on the layout's root element are not applied.
		rootView = inflater.inflate(R.layout.fragment_homepage, null);
		mListView = (ListView) rootView.findViewById(R.id.home_list);

		mMessageDataHelper = new MessageDataHelper(LunaApplication.getContext());
		mPullToRefreshAttacher = ((MainActivity) getActivity())
				.getPullToRefreshAttacher1();
		// Set Listener to PullToRefreshAttacher
		mPullToRefreshAttacher.setRefreshableView(mListView, this);

		View header = new View(getActivity());
		mAdapter = new MessageAdapter(getActivity(), mListView);
		mFooter = new LoadingFooter(getActivity());

		// The header and footer must be added before setAdapter below, because older platform
		// versions throw if they are added afterwards. Both are counted in totalItemCount in
		// onScroll.
		mListView.addHeaderView(header);
		mListView.addFooterView(mFooter.getView());

		CardsAnimationAdapter animationAdatpter = new CardsAnimationAdapter(
				mAdapter);
		animationAdatpter.setListView(mListView);
		mListView.setAdapter(animationAdatpter);
		mListView.setOnScrollListener(this);

		// Clears every image when a row goes to the scrap heap. A reused row then never shows the
		// previous row's pictures, and it stops holding their bitmaps.
		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {

				ViewHolderUtility holder = mAdapter.getHolder(view,
						mAdapter.mContext);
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

		Animation.AnimationListener animationListenerFadeIn = new Animation.AnimationListener() {
			// at the end of the animation make the write button visible
			@Override
			public void onAnimationEnd(Animation animation) {
				((MainActivity) getActivity()).writeButton.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		
		Animation.AnimationListener animationListenerFadeOut = new Animation.AnimationListener() {
			// at the end of the animation make the write button invisible
			@Override
			public void onAnimationEnd(Animation animation) {
				((MainActivity) getActivity()).writeButton.setVisibility(View.INVISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};

		animationFadeIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fadein);
		animationFadeIn.setAnimationListener(animationListenerFadeIn);

		animationFadeOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fadeout);
		animationFadeOut.setAnimationListener(animationListenerFadeOut);
		
		// Loader id 0; onCreateLoader ignores both the id and the args.
		getLoaderManager().initLoader(0, null, this);
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mPullToRefreshAttacher.getHeaderTransformer().onConfigurationChanged(
				getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (settingUtility.getRefresh()) {
			loadFirstPage();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// While the list scrolls, the adapter is marked busy. Once scrolling stops, each visible
		// row is marked not busy. A row whose pictures were put off ("pic_ready" is "false") loads
		// them now and is marked "true", so it does not load them again.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mAdapter.setIsBusy(false);

			int count = view.getChildCount();
			for (int i = 0; i < count; ++i) {
                final View v = view.getChildAt(i);
                final ViewHolderUtility holderUtility = mAdapter.getHolder(v,
                        mAdapter.mContext);
                holderUtility.setIsBusy(false);
                if (holderUtility.mMap != null){
                	
                	if(holderUtility.mMap.get("pic_ready")!=null && holderUtility.mMap.get("pic_ready").equals("false")){
                		holderUtility.refreshPic(holderUtility.mMap);
                		holderUtility.mMap.put("pic_ready", "true");
                	}
                }
            }
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mAdapter.setIsBusy(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mAdapter.setIsBusy(true);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A load is already in flight or the end was reached, so this scroll is ignored.
		if (mFooter.getState() == LoadingFooter.State.Loading
				|| mFooter.getState() == LoadingFooter.State.TheEnd) {
			return;
		}
		// Fires when the last visible position is within one of the end. Example: a total of 22
		// (header + 20 rows + footer), first 15, visible 6, gives 15+6+1=22 ≥ 22. A total equal to
		// the header plus footer count means there are no data rows yet, so nothing is paged.
		if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount) {
			if (totalItemCount != 0
					&& totalItemCount != mListView.getHeaderViewsCount()
							+ mListView.getFooterViewsCount()
					&& mAdapter.getCount() > 0)
				loadNextPage();
		}

	}

	/**
	 * Always the newest page, which replaces the table, and paging may go on again after an end
	 * was reached.
	 */
	public void loadFirstPage() {
		lastId = 1;
		firstPageLoads++;
		mFooter.setState(LoadingFooter.State.Idle);
		loadData(true);
	}

	/**
	 * When lastId is -1, no request is sent and the footer shows the end. That also makes
	 * onScroll ignore later scrolls until a first page is loaded.
	 */
	public void loadNextPage() {
		mFooter.setState(LoadingFooter.State.Loading);
		if (lastId != -1) {
			loadData(false);
		} else {
			mFooter.setState(LoadingFooter.State.TheEnd);
		}

	}

	public void loadData(final boolean isFirst) {
		if (!mPullToRefreshAttacher.isRefreshing() && isFirst) {
			mPullToRefreshAttacher.setRefreshing(true);
			// Stop the other pull to refresh animations when starting to
			// refresh
			if (AtFragment.mPullToRefreshAttacher != null
					&& CommentFragment.mPullToRefreshAttacher != null) {
				AtFragment.mPullToRefreshAttacher.setRefreshComplete();
				CommentFragment.mPullToRefreshAttacher.setRefreshComplete();
			}
		}

		final int loads = firstPageLoads;
		// Read when the request is sent: a request sent with lastId 1 asks for the newest page.
		final boolean firstPage = lastId == 1;
		// max_id is lastId - 1, so the oldest status already stored is not fetched again. With
		// lastId 1000, max_id is 999; on the first page lastId is 1 and max_id is 0.
		url = String
				.format(API.HOME_TIMELINE_URL,
						AccessTokenKeeper.getToken(getActivity()),
						settingUtility.getRefresh_count(), lastId - 1);

		executeRequest(new GsonRequest<MessageListBean>(url,
				MessageListBean.class, null,
				new Response.Listener<MessageListBean>() {
					@Override
					public void onResponse(final MessageListBean messageListBean) {
						if (loads != firstPageLoads) {
							return;
						}
						// The database work runs off the main thread, and the spinner or footer is
						// reset on the main thread once it is done.
						TaskUtility.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
							@Override
							protected Object doInBackground(Object... params) {
								// The table is cleared only when lastId was 1. isFirst alone
								// never clears it; loadFirstPage sets lastId back to 1 first.
								if (firstPage) {
									mMessageDataHelper.deleteAll();
								}
								List<MessageBean> statuses = messageListBean.getStatuses();
								mMessageDataHelper.bulkInsert(statuses);
								// An empty page ends paging. Otherwise the last status in the page
								// becomes the cursor for the next one.
								if (messageListBean.getStatuses().size() == 0)
									lastId = -1;
								else
									lastId = messageListBean.getStatuses()
											.get(messageListBean.getStatuses().size() - 1)
											.getIdLong();

								return null;
							}
							
							@Override
							protected void onPostExecute(Object o) {
								if (isFirst) {
									mPullToRefreshAttacher.setRefreshComplete();
								} else {
									mFooter.setState(LoadingFooter.State.Idle, 3000);
								}
							}
						});

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(LunaApplication.getContext(),
								R.string.refresh_list_failed,
								Toast.LENGTH_SHORT).show();
						if (isFirst) {
							mPullToRefreshAttacher.setRefreshComplete();
						} else {
							mFooter.setState(LoadingFooter.State.Idle, 3000);
						}

					}
				}));
	}

	/**
	 * Stops the other two tabs' spinners and resets paging, so this response replaces the stored
	 * timeline.
	 */
	@Override
	public void onRefreshStarted(View view) {
		if (AtFragment.mPullToRefreshAttacher.isRefreshing())
			AtFragment.mPullToRefreshAttacher.setRefreshComplete();
		if (CommentFragment.mPullToRefreshAttacher.isRefreshing())
			CommentFragment.mPullToRefreshAttacher.setRefreshComplete();

		lastId = 1;
		loadFirstPage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A main screen created later gets a new fragment, not this destroyed one.
		mFragment = null;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		return mMessageDataHelper.getCursorLoader();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.changeCursor(data);
		// An empty table starts a first-page network load, unless the last page came back empty:
		// storing it reloads this same empty table.
		if (data != null) {
			// database is empty, try refresh
			if (data.getCount() == 0 && lastId != -1) {
				loadFirstPage();
			}
		}
		// Scrolls 120 pixels over 2000 ms. This runs on every load, including after each page is
		// inserted.
		mListView.smoothScrollBy(120, 2000);
		((MainActivity) getActivity()).writeButton.startAnimation(animationFadeIn);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		mAdapter.changeCursor(null);
	}

	private Animation animationFadeIn;
	private Animation animationFadeOut;
	
	/**
	 * Returns false so the touch is never consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
