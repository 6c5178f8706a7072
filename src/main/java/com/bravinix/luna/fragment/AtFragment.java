/*
 * Shows the mentions timeline as a pull-to-refresh list that the adapter fills only from a local
 * table. A cursor loader over that table feeds the adapter, while responses from the mentions
 * endpoint are written into the table on a background task, and the list changes when the loader
 * delivers a new cursor. Paging runs on lastId: loadFirstPage resets it and bumps a load counter,
 * loadData sends a request keyed by it, and the response stores the rows and moves lastId to the
 * oldest id received. Scrolling near the end calls loadNextPage, and the footer state stops those
 * calls from overlapping.
 */
package com.bravinix.luna.fragment;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bravinix.luna.dao.AtDataHelper;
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
 * Implements the scroll, pull-to-refresh and cursor-loader callbacks itself, so this one object is
 * registered for all three in onCreateView.
 */
public class AtFragment extends BaseFragment implements AbsListView.OnScrollListener,
        PullToRefreshAttacher.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Instance handed out by getInstance and cleared in onDestroy.
     */
    private static AtFragment mFragment;
    private ArrayList<HashMap<String, String>> mList;

    private static final String TAG = AtFragment.class.getSimpleName();
    private MessageAdapter mAdapter;
    private View rootView;
    private ListView mListView;
    /**
     * Static and public like the other tabs' attachers that loadData and onRefreshStarted read;
     * set in onCreateView from the activity's second attacher.
     */
    public static PullToRefreshAttacher mPullToRefreshAttacher;
    /**
     * Footer row whose state gates paging: while it is Loading or TheEnd, onScroll returns at
     * once.
     */
    private LoadingFooter mFooter;
    /**
     * 1 means start from the newest status and replace the cached rows. -1 means the last page
     * came back empty. Any other value is the id of the oldest status loaded. Written by the
     * response tasks' worker threads and read on the main thread.
     */
    private volatile long lastId = 1;
    /**
     * Counts first-page loads. A response to a request sent before the latest first-page load is
     * dropped, so it neither replaces the cached rows nor moves lastId.
     */
    private int firstPageLoads = 0;
    /**
     * URL of the latest request built by loadData, overwritten on every call.
     */
    private String url;
    /**
     * Owns the cached mention rows: it backs the cursor loader and receives every accepted
     * response's statuses.
     */
    private AtDataHelper mAtDataHelper;

    /**
     * Returns the held instance, creating a new one when none is held, including after onDestroy
     * has cleared it.
     */
    public static AtFragment getInstance() {
        if (mFragment == null) {
            mFragment = new AtFragment();
        }
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_atpage, null);
        mListView = (ListView) rootView.findViewById(R.id.at_list);
        // Casts the host to MainActivity, so this fragment needs that activity; setRefreshableView
        // binds this list and this listener to the activity's attacher.
        mPullToRefreshAttacher = ((MainActivity) getActivity()).getPullToRefreshAttacher2();
        mPullToRefreshAttacher.setRefreshableView(mListView, this);
        // Empty view added as the one header row; onScroll counts it when checking whether the
        // list holds real rows.
        View header = new View(getActivity());
        mAtDataHelper = new AtDataHelper(LunaApplication.getContext());

        mAdapter = new MessageAdapter(getActivity(), mListView);
        mFooter = new LoadingFooter(getActivity());
        mListView.addHeaderView(header);
        mListView.addFooterView(mFooter.getView());
        // The list talks to this animating wrapper, while the fragment keeps the inner adapter for
        // cursor changes and busy flags.
        CardsAnimationAdapter animationAdatpter = new CardsAnimationAdapter(mAdapter);
        animationAdatpter.setListView(mListView);
        mListView.setAdapter(animationAdatpter);
        mListView.setOnScrollListener(this);
        // Clears every image of a row sent to the scrap heap, so a reused row shows no picture
        // from its previous item before it is bound again.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ViewHolderUtility holder = mAdapter.getHolder(view, mAdapter.mContext);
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
        // Loader id 0 with this fragment as callbacks: onCreateLoader supplies the table's loader
        // and onLoadFinished hands each cursor to the adapter.
        getLoaderManager().initLoader(0, null, this);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the refresh header adjust itself to the new configuration.
        mPullToRefreshAttacher.getHeaderTransformer().onConfigurationChanged(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads fresh mentions on start only when settingUtility.getRefresh() is true; otherwise
        // the stored rows show until an empty table or a pull starts a load.
        if (settingUtility.getRefresh()) {
            loadFirstPage();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A main screen created later gets a new fragment, not this destroyed one.
        mFragment = null;
    }

    /**
     * Scroll
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // While the finger drags or the list flings, the adapter is marked busy. When scrolling
        // stops, each visible row is unmarked, and a row whose pictures were deferred (pic_ready
        // "false") gets them loaded now and is marked "true", so they load once.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mAdapter.setIsBusy(false);
                int count = view.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = view.getChildAt(i);
                    ViewHolderUtility holderUtility = mAdapter.getHolder(v,
                            mAdapter.mContext);
                    holderUtility.setIsBusy(false);
                    if (holderUtility.mMap != null && holderUtility.mMap.get("pic_ready") != null
                            && holderUtility.mMap.get("pic_ready").equals("false")) {
                        holderUtility.refreshPic(holderUtility.mMap);
                        holderUtility.mMap.put("pic_ready", "true");
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mAdapter.setIsBusy(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mAdapter.setIsBusy(true);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 下一页被动加载
        if (mFooter.getState() == LoadingFooter.State.Loading
                || mFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }
        // Fires when the last visible position is within one row of the end: first 8, visible 6,
        // total 15 gives 8 + 6 + 1 = 15 >= 15. The total must also differ from header plus footer
        // count (1 + 1 here) and the adapter must hold rows, so an empty list never pages.
        if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount
                && 0 != totalItemCount
                && totalItemCount != mListView.getHeaderViewsCount()
                + mListView.getFooterViewsCount()
                && mAdapter.getCount() > 0) {
            loadNextPage();
        }
    }

    /**
     * 加载第一页数据: always the newest page, which replaces the cached rows, and paging may go on
     * again after an end was reached.
     */
    public void loadFirstPage() {
        // Order matters: lastId and the counter change before loadData reads them, so the request
        // asks for the newest page and any response still due from an earlier request is dropped;
        // the footer returns to Idle so paging can resume.
        lastId = 1;
        firstPageLoads++;
        mFooter.setState(LoadingFooter.State.Idle);
        loadData(true);
    }

    /**
     * 加载下一页数据
     */
    public void loadNextPage() {
        // 被动加载,此时不设置Loading如果再次滚动列表时,会多次加载
        mFooter.setState(LoadingFooter.State.Loading);
        // A lastId of -1 means the previous page was empty, so no request is sent, and TheEnd
        // keeps onScroll from calling again.
        if (lastId != -1) {
            loadData(false);
        } else {
            mFooter.setState(LoadingFooter.State.TheEnd);
        }
    }

    /**
     * 加载下一页或最新一页数据
     * 请求结果写入数据库,再由数据库中数据填充Adapter
     *
     * @param isFirst 判断是否为第一页，true为第一页，false为下一页
     */
    public void loadData(final boolean isFirst) {
        // Shows the indicator only for first-page loads that the pull gesture has not already
        // started, and ends the other two tabs' indicators when both exist.
        if (!mPullToRefreshAttacher.isRefreshing() && isFirst) {
            mPullToRefreshAttacher.setRefreshing(true);
            if (HomepageFragment.mPullToRefreshAttacher != null
                    && CommentFragment.mPullToRefreshAttacher != null) {
                HomepageFragment.mPullToRefreshAttacher.setRefreshComplete();
                CommentFragment.mPullToRefreshAttacher.setRefreshComplete();
            }
        }
        // Snapshot of the load counter at send time, compared when the response arrives.
        final int loads = firstPageLoads;
        // Read when the request is sent: a request sent with lastId 1 asks for the newest page.
        final boolean firstPage = lastId == 1;
        // 加载当前list
        url = String.format(API.AT_TIMELINE_URL,
                AccessTokenKeeper.getToken(getActivity()),
                settingUtility.getRefresh_count(), lastId - 1);
        executeRequest(
                new GsonRequest<>(url, MessageListBean.class, null,
                        new Response.Listener<MessageListBean>() {
                            @Override
                            public void onResponse(final MessageListBean messageListBean) {
                                // A first-page load started after this request makes the snapshot
                                // stale, so the response is ignored before it touches the table or
                                // lastId.
                                if (loads != firstPageLoads) {
                                    return;
                                }
                                TaskUtility.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        // lastId was 1 only for a fresh first page, so the old
                                        // cached rows are cleared before insertion. This
                                        // assignment runs off the main thread.
                                        if (firstPage) {
                                            mAtDataHelper.deleteAll();
                                        }
                                        List<MessageBean> statuses = messageListBean
                                                .getStatuses();
                                        // Rows are stored before lastId moves, both on the worker
                                        // thread.
                                        mAtDataHelper.bulkInsert(statuses);
                                        // An empty page sets -1, which ends paging; otherwise the
                                        // last status in the returned list becomes the cursor for
                                        // the next request.
                                        if (messageListBean.getStatuses().size() == 0) {
                                            lastId = -1;
                                        } else {
                                            lastId = messageListBean.getStatuses().get(messageListBean.getStatuses().size() - 1).getIdLong();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Object o) {
                                        // Skips the UI work once the fragment is detached, though
                                        // the rows are stored either way; a first-page load ends
                                        // the refresh indicator and a next-page load resets the
                                        // footer.
                                        if (getActivity() != null) {
                                            if (isFirst) {
                                                mPullToRefreshAttacher.setRefreshComplete();
                                            } else {
                                                mFooter.setState(LoadingFooter.State.Idle, 3000);
                                            }
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Reports every failed request, stale or not, and leaves lastId and the
                        // table unchanged, so the same page is asked for on the next try.
                        Toast.makeText(LunaApplication.getContext(), R.string.refresh_list_failed, Toast.LENGTH_SHORT).show();
                        if (isFirst) {
                            mPullToRefreshAttacher.setRefreshComplete();
                        } else {
                            mFooter.setState(LoadingFooter.State.Idle, 3000);
                        }
                    }
                })
        );
    }

    @Override
    public void onRefreshStarted(View view) {
        // Ends the other tabs' indicators first; the gesture has already set this tab's indicator
        // refreshing, so loadData does not set it again.
        if (CommentFragment.mPullToRefreshAttacher.isRefreshing()) {
            CommentFragment.mPullToRefreshAttacher.setRefreshComplete();
        }
        if (HomepageFragment.mPullToRefreshAttacher.isRefreshing()) {
            HomepageFragment.mPullToRefreshAttacher.setRefreshComplete();
        }
        lastId = 1;
        loadFirstPage();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mAtDataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // The new cursor replaces the adapter's current one before the empty-table check.
        mAdapter.changeCursor(data);
        // An empty table starts the first network load, unless the last page came back empty:
        // storing it reloads this same empty table.
        if (data != null && data.getCount() == 0 && lastId != -1) {
            loadFirstPage();
        }
        // Scrolls the list 120 pixels over 2000 ms after each delivered cursor.
        mListView.smoothScrollBy(120, 2000);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
