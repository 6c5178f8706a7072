/*
 * Shows the user's favorites in a list backed by a local table. FavoriteDataHelper stores each
 * fetched page and supplies the cursor loader that feeds MessageAdapter. Paging goes by page
 * number: a request sent with page 1 clears the table before inserting, and each non-empty
 * response sets page to one past the page it asked for. A pull resets page to 1, an empty table or
 * the refresh setting starts a first-page load, and scrolling near the bottom loads the next page.
 * The refresh indicator comes from FavoriteWeiboActivity.
 */
package com.bravinix.luna.fragment;

import android.app.ActionBar;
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
import com.bravinix.luna.activity.FavoriteWeiboActivity;
import com.bravinix.luna.adapter.CardsAnimationAdapter;
import com.bravinix.luna.adapter.MessageAdapter;
import com.bravinix.luna.bean.FavListBean;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.dao.FavoriteDataHelper;
import com.bravinix.luna.data.API;
import com.bravinix.luna.data.GsonRequest;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.utils.TaskUtility;
import com.bravinix.luna.utils.ViewHolderUtility;
import com.bravinix.luna.view.LoadingFooter;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * One instance serves as scroll listener, pull-to-refresh callback and cursor loader callbacks for
 * the favorites list.
 */
public class FavoriteFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshAttacher.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor> {
    private View rootView;
    private ListView mListView;
    private MessageAdapter mAdapter;
    private String url;
    private ActionBar actionBar;
    /**
     * Page number for the next request. 1 means the first page and clears the table, and -1 means
     * an empty page came back and paging stops. Written by the response tasks' worker threads and
     * read on the main thread.
     */
    private volatile int page = 1;
    /**
     * Counts first-page loads. A response to a request sent before the latest first-page load is
     * dropped, so it neither clears the table nor moves page.
     */
    private int firstPageLoads = 0;
    private LoadingFooter mFooter;
    /**
     * Taken from FavoriteWeiboActivity's static field in onCreateView, so that field must be set
     * before this view is created.
     */
    private PullToRefreshAttacher mPullToRefreshAttacher;
    private FavoriteDataHelper favoriteDataHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, null);
        mListView = (ListView) rootView.findViewById(R.id.home_list);
        // Created before initLoader below, because onCreateLoader builds its loader from this
        // helper.
        favoriteDataHelper = new FavoriteDataHelper(LunaApplication.getContext());
        mPullToRefreshAttacher = FavoriteWeiboActivity.mPullToRefreshAttacher;
        mPullToRefreshAttacher.setRefreshableView(mListView, this);
        // Shows an up arrow without the home icon and sets the screen title.
        actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle("  收藏");
        mAdapter = new MessageAdapter(getActivity(), mListView);
        // Empty header view. onScroll treats a total equal to header plus footer as a list with no
        // rows.
        View header = new View(getActivity());
        mFooter = new LoadingFooter(getActivity());
        mListView.addHeaderView(header);
        mListView.addFooterView(mFooter.getView());
        // The list uses this animation wrapper, while mAdapter still handles cursor changes, busy
        // flags and view holders.
        CardsAnimationAdapter animationAdatpter = new CardsAnimationAdapter(mAdapter);
        animationAdatpter.setListView(mListView);
        mListView.setAdapter(animationAdatpter);
        mListView.setOnScrollListener(this);
        // Empties every image view of a row moved to the scrap heap, so a reused row shows no
        // earlier row's pictures before its own load.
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
        // Loader 0 reads the favorites table. Its result reaches onLoadFinished, which fetches
        // from the network when the table is empty.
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
        // With auto-refresh on, a first-page load starts as soon as the activity exists.
        if (settingUtility.getRefresh()) {
            loadFirstPage();
        }


    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return favoriteDataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        mAdapter.changeCursor(data);
        // An empty table triggers a fetch; a null cursor does not, nor does the empty table left
        // by a last page that came back empty.
        if (data != null && data.getCount() == 0 && page != -1) {
            loadFirstPage();
        }
        // Scrolls 120 pixels over 2000 ms after every load result.
        mListView.smoothScrollBy(120, 2000);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mAdapter.changeCursor(null);
    }

    public void onRefreshStarted(View view) {
        // Only a pull resets paging to page 1, so only a pull is sure to replace the table. The
        // next response then sets page to 2 or -1.
        page = 1;
        loadFirstPage();

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Marks the adapter busy during touch scrolls and flings. When the list is idle, visible
        // rows are unmarked and any deferred pictures are loaded.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mAdapter.setIsBusy(false);
                int count = view.getChildCount();
                for (int i = 0; i < count; i++) {

                    View v = view.getChildAt(i);
                    ViewHolderUtility holderUtility = mAdapter.getHolder(v, mAdapter.mContext);
                    holderUtility.setIsBusy(false);
                    if (holderUtility.mMap != null) {
                        // A pic_ready value of "false" marks deferred pictures. Setting it to
                        // "true" after refreshPic keeps each row from being refreshed twice.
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


    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (mFooter.getState() == LoadingFooter.State.Loading
                || mFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }

        // The header and footer are in totalItemCount, so a total of 2 means no rows. Example:
        // first 3, visible 5, total 9 gives 3 + 5 + 1 = 9 >= 9, so the next page loads.
        if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount && totalItemCount != 0
                && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                && mAdapter.getCount() > 0) {
            // 距离底部还剩两条时加载下一页数据
            loadNextPage();
        }

    }

    /**
     * Keeps the current page; only onRefreshStarted resets it to 1. Paging may go on again after
     * an end was reached.
     */
    public void loadFirstPage() {
        // Incrementing the counter makes every request still in flight stale, whatever page it
        // asked for.
        firstPageLoads++;
        mFooter.setState(LoadingFooter.State.Idle);
        loadData(true);
    }

    public void loadNextPage() {
        // The footer shows the end when page is -1, so onScroll stops asking until a first page
        // is loaded.
        mFooter.setState(LoadingFooter.State.Loading);
        if (page != -1) {
            loadData(false);
        } else {
            mFooter.setState(LoadingFooter.State.TheEnd);
        }

    }

    public void loadData(final boolean isFirst) {
        // On a first-page load that is not already spinning, ends the At and Comment screens'
        // indicators. Both static attachers must be set by then, because they are read here
        // without a check.
        if (!mPullToRefreshAttacher.isRefreshing() && isFirst) {
            mPullToRefreshAttacher.setRefreshing(true);
            AtFragment.mPullToRefreshAttacher.setRefreshComplete();
            CommentFragment.mPullToRefreshAttacher.setRefreshComplete();
        }
        // Captured at send time and compared in onResponse to drop stale results.
        final int loads = firstPageLoads;
        // Read when the request is sent, so the response knows the page it carries.
        final int requestPage = page;
        // The last argument is the page number, e.g. 2 after one non-empty first page.
        url = String.format(API.FAVORITE_TIMELINE_URL,
                AccessTokenKeeper.getToken(getActivity()), settingUtility.getRefresh_count(), requestPage);
        GsonRequest<FavListBean> request = new GsonRequest(url, FavListBean.class, null, new Response.Listener<FavListBean>() {
            @Override
            public void onResponse(final FavListBean mFav) {
                // A later first-page load changed the counter, so this response is discarded
                // before touching the table or page.
                if (loads != firstPageLoads) {
                    return;
                }
                // The delete and insert run on a worker thread, and onPostExecute updates the
                // indicators on the main thread.
                TaskUtility.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... voids) {
                        // Clearing depends on the requested page, not isFirst, so the table is
                        // replaced only when paging starts from 1.
                        if (requestPage == 1)
                            favoriteDataHelper.deleteAll();
                        List<MessageBean> mItems = mFav.getItemList();
                        favoriteDataHelper.bulkInsert(mItems);
                        // Example: a non-empty answer to page 2 sets page to 3. An empty answer
                        // sets -1, after which loadNextPage shows the end.
                        if (mFav.getItemList().size() == 0) {
                            page = -1;
                        } else {
                            page = requestPage + 1;
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // Ends the pull spinner for first-page loads, or returns the footer to
                        // idle after a later page.
                        if (isFirst)
                            mPullToRefreshAttacher.setRefreshComplete();
                        else
                            mFooter.setState(LoadingFooter.State.Idle, 3000);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // page is left unchanged on failure, so the same page is requested again on the
                // next scroll or pull.
                Toast.makeText(LunaApplication.getContext(), R.string.refresh_list_failed, Toast.LENGTH_SHORT).show();
                if (isFirst)
                    mPullToRefreshAttacher.setRefreshComplete();
                else
                    mFooter.setState(LoadingFooter.State.Idle, 3000);
            }
        });

        executeRequest(request);
    }
}
