/*
 * Shows the user's comment timeline from a local table. Fetched comments are written to that table
 * through CommentDataHelper, and a cursor loader over the table feeds CommentAdapter, so the list
 * shows only what the table holds. A pull, an empty table or the auto-refresh setting starts a
 * first-page load, and scrolling near the bottom starts the next page. loadData sends a
 * GsonRequest, writes its result to the table on a worker thread, and moves the lastId paging
 * cursor. firstPageLoads tags each request, so a response from before the latest first-page load
 * is ignored.
 */
package com.bravinix.luna.fragment;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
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
import com.bravinix.luna.adapter.CommentAdapter;
import com.bravinix.luna.bean.CommentBean;
import com.bravinix.luna.bean.CommentListBean;
import com.bravinix.luna.dao.CommentDataHelper;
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
 * Acts as the list's scroll listener, the pull-to-refresh callback and the cursor loader
 * callbacks, so one instance drives scrolling, refreshing and table reads.
 */
public class CommentFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshAttacher.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = CommentFragment.class.getSimpleName();
    private View rootView;
    private ListView mListView;
    private CommentAdapter mAdapter;
    /**
     * Holds the URL most recently built by loadData, which includes the access token.
     */
    private String url;
    private ArrayList<HashMap<String, String>> mList;
    /**
     * Paging cursor. 1 means the next fetch is the first page and clears the table, and -1 means
     * the server returned an empty page. Any other value is the id of the oldest comment fetched
     * so far. Written by the response tasks' worker threads and read on the main thread.
     */
    private volatile long lastId = 1;
    /**
     * Counts first-page loads. A response to a request sent before the latest first-page load is
     * dropped, so it neither clears the table nor moves lastId.
     */
    private int firstPageLoads = 0;
    private LoadingFooter mFooter;
    /**
     * Static so other fragments can end this screen's refresh indicator. It is set in onCreateView
     * from MainActivity and stays null until then.
     */
    public static PullToRefreshAttacher mPullToRefreshAttacher;
    public CommentDataHelper mCommentDataHelper;
    /**
     * Shared instance returned by getInstance and cleared in onDestroy.
     */
    private static CommentFragment mFragment;

    /**
     * Creates the instance on the first call and returns that same one until onDestroy clears it.
     */
    public static CommentFragment getInstance() {
        if (mFragment == null)
            mFragment = new CommentFragment();
        return mFragment;
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<HashMap<String, String>>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reply, null);
        // Created before initLoader below, because onCreateLoader builds its loader from this
        // helper.
        mCommentDataHelper = new CommentDataHelper(LunaApplication.getContext());
        mListView = (ListView) rootView.findViewById(R.id.reply_list);
        mPullToRefreshAttacher = ((MainActivity) getActivity()).getPullToRefreshAttacher3();
        mPullToRefreshAttacher.setRefreshableView(mListView, this);
        // Empty view added as the list header. onScroll subtracts the header and footer counts
        // when it judges whether any comment rows exist.
        View header = new View(getActivity());
        mAdapter = new CommentAdapter(getActivity(), mListView);
        mFooter = new LoadingFooter(getActivity());
        mListView.addHeaderView(header);
        mListView.addFooterView(mFooter.getView());
        // The list uses this animation wrapper, while mAdapter stays the target for cursor
        // changes, busy flags and view holders.
        CardsAnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setListView(mListView);
        mListView.setAdapter(animationAdapter);
        mListView.setOnScrollListener(this);
        // When a row scrolls off into the scrap heap, every image view in its holder is emptied,
        // so a reused row does not show the previous row's avatar or pictures before its own
        // images load.
        mListView.setRecyclerListener(new ListView.RecyclerListener() {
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
        // Loader 0 queries the comment table. Its results arrive in onLoadFinished, which may
        // start the first network fetch.
        getLoaderManager().initLoader(0, null, this);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPullToRefreshAttacher.getHeaderTransformer().onConfigurationChanged(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With auto-refresh on, the newest page is fetched as soon as the activity exists.
        // Otherwise the list starts from whatever the table already holds.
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

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // While the list is touched or flung, the adapter is marked busy. Once the list is idle,
        // visible rows whose pictures were held back get them loaded.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mAdapter.setIsBusy(false);
                int count = view.getChildCount();
                for (int i = 0; i < count; i++) {

                    View v = view.getChildAt(i);
                    ViewHolderUtility holderUtility = mAdapter.getHolder(v, mAdapter.mContext);
                    holderUtility.setIsBusy(false);
                    if (holderUtility.mMap != null) {
                        // A pic_ready value of "false" marks a row whose pictures were deferred.
                        // It is set to "true" after refreshPic, so each row is refreshed only
                        // once.
                        if (holderUtility.mMap.get("pic_ready") != null && holderUtility.mMap.get("pic_ready").equals("false")) {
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
    public void onRefreshStarted(View view) {
        // Ends the At and Homepage screens' refresh indicators if they are spinning, so that only
        // this screen's indicator shows.
        if (AtFragment.mPullToRefreshAttacher.isRefreshing())
            AtFragment.mPullToRefreshAttacher.setRefreshComplete();
        if (HomepageFragment.mPullToRefreshAttacher.isRefreshing())
            HomepageFragment.mPullToRefreshAttacher.setRefreshComplete();
        lastId = 1;
        loadFirstPage();

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (mFooter.getState() == LoadingFooter.State.Loading
                || mFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }

        // totalItemCount counts the header and footer, so it equals their sum (2) when there are
        // no rows. Example: first 5, visible 6, total 12 gives 5 + 6 + 1 = 12 >= 12, so the next
        // page loads.
        if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount && totalItemCount != 0
                && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                && mAdapter.getCount() > 0) {
            // 距离底部还剩两条时加载下一页数据
            loadNextPage();
        }

    }

    /**
     * Always the newest page, which clears the table, and paging may go on again after an end was
     * reached.
     */
    public void loadFirstPage() {
        // Resetting to 1 makes loadData ask for the newest page and makes its response clear the
        // table.
        lastId = 1;
        // Incrementing this counter makes every request still in flight stale.
        firstPageLoads++;
        mFooter.setState(LoadingFooter.State.Idle);
        loadData(true);
    }

    public void loadNextPage() {
        // When lastId is -1 the footer shows the end, so onScroll stops asking until a first page
        // is loaded.
        mFooter.setState(LoadingFooter.State.Loading);
        if (lastId != -1) {
            loadData(false);
        } else {
            mFooter.setState(LoadingFooter.State.TheEnd);
        }

    }

    public void loadData(final boolean isFirst) {
        // Turns the spinner on for a first-page load only if it is not already showing, as when
        // the load came from the setting or an empty table rather than a pull. When both other
        // screens' attachers exist, their indicators are ended.
        if (!mPullToRefreshAttacher.isRefreshing() && isFirst) {
            mPullToRefreshAttacher.setRefreshing(true);
            if (AtFragment.mPullToRefreshAttacher != null && HomepageFragment.mPullToRefreshAttacher != null) {
                AtFragment.mPullToRefreshAttacher.setRefreshComplete();
                HomepageFragment.mPullToRefreshAttacher.setRefreshComplete();
            }
        }
        // Captured at send time and compared in onResponse to spot stale results.
        final int loads = firstPageLoads;
        // Read when the request is sent: a request sent with lastId 1 asks for the newest page.
        final boolean firstPage = lastId == 1;
        // The last argument is lastId - 1. It is 0 for the first page and one below the stored
        // cursor otherwise, e.g. 4999 after a page whose last comment has id 5000.
        url = String.format(API.REPLY_TIMELINE_URL,
                AccessTokenKeeper.getToken(getActivity()), settingUtility.getRefresh_count(), lastId - 1);
        // only the endpoint is logged, the query carries the access token
        Log.e("Luna url", url.substring(0, url.indexOf('?')));
        GsonRequest<CommentListBean> request = new GsonRequest(url, CommentListBean.class, null, new Response.Listener<CommentListBean>() {
            @Override
            public void onResponse(final CommentListBean commentListBean) {
                // A first-page load started after this request was sent has changed the counter,
                // so this result is dropped untouched.
                if (loads != firstPageLoads) {
                    return;
                }
                // Table writes run on a worker thread, and onPostExecute then updates the
                // indicators and the adapter on the main thread.
                TaskUtility.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... voids) {
                        // Clearing depends on lastId when the request was sent, not isFirst, so
                        // the table is replaced only when paging starts from 1.
                        if (firstPage)
                            mCommentDataHelper.deleteAll();
                        List<CommentBean> comments = commentListBean.getcomments();
                        mCommentDataHelper.bulkInsert(comments);
                        // An empty page marks the end. Otherwise the id of the page's last comment
                        // becomes the new cursor for the next request.
                        if (commentListBean.getcomments().size() == 0) {
                            lastId = -1;
                        } else {
                            lastId = commentListBean.getcomments().get(commentListBean.getcomments().size() - 1).getIdLong();
                            Log.e("lastId", " " + lastId);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        if (isFirst)
                            mPullToRefreshAttacher.setRefreshComplete();
                        else
                            mFooter.setState(LoadingFooter.State.Idle, 3000);
                        // Redraws the rows from the cursor the adapter already holds.
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure lastId is left as it was, so the same page can be requested again by
                // the next scroll or pull.
                Toast.makeText(LunaApplication.getContext(), R.string.refresh_list_failed, Toast.LENGTH_SHORT).show();
                if (isFirst) {
                    mPullToRefreshAttacher.setRefreshComplete();

                } else
                    mFooter.setState(LoadingFooter.State.Idle, 3000);
            }
        });

        executeRequest(request);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Cursor loader over the comment table, supplied by the data helper.
        return mCommentDataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        mAdapter.changeCursor(data);
        // An empty table triggers a network fetch; a null cursor does not, nor does the empty
        // table left by a last page that came back empty.
        if (data != null && data.getCount() == 0 && lastId != -1) {
            loadFirstPage();
        }
        // Scrolls the list by 120 pixels over 2000 ms after each load result, whether or not a
        // fetch was started.
        mListView.smoothScrollBy(120, 2000);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's cursor when the loader is reset.
        mAdapter.changeCursor(null);
    }

}
