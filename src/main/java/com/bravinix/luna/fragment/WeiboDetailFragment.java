/*
 * Shows one post in detail: a header with the post and, when it quotes another post, a tappable
 * copy of that one, above a paged list that a header label switches between comments and reposts.
 * onActivityCreated, the label toggle and pull-to-refresh call loadFirstPage, and scrolling near
 * the end calls loadNextPage. Both go through loadData, which builds the request URL from the
 * label text and lastId and passes it to executeRequest. Each response is checked against
 * firstPageLoads, then lastId is updated on a worker thread and the list and adapter on the main
 * thread. lastId, firstPageLoads, the label text and the footer state are the state these methods
 * share.
 */
package com.bravinix.luna.fragment;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.luna.Constants;
import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.activity.WeiboDetailActivity;
import com.bravinix.luna.adapter.CardsAnimationAdapter;
import com.bravinix.luna.adapter.WeiboDetailAdapter;
import com.bravinix.luna.adapter.WeiboDetailAdapterMessage;
import com.bravinix.luna.bean.CommentBean;
import com.bravinix.luna.bean.CommentListBean;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.bean.RepostListBean;
import com.bravinix.luna.data.API;
import com.bravinix.luna.data.GsonRequest;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.helper.MyURLSpan;
import com.bravinix.luna.utils.TaskUtility;
import com.bravinix.luna.utils.ViewHolderUtility;
import com.bravinix.luna.view.LoadingFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class WeiboDetailFragment extends BaseFragment
        implements AbsListView.OnScrollListener, PullToRefreshAttacher.OnRefreshListener {
    private View rootView;
    private ListView mListView;
    /**
     * Row adapter over list_cb, the comments; it also supplies getHolder and the busy flag used
     * for every visible or scrapped row, whichever list is shown.
     */
    private WeiboDetailAdapter mAdapter_c;
    /**
     * Row adapter over list_rb, the reposts.
     */
    private WeiboDetailAdapterMessage mAdapter_m;
    private LinearLayout headerView;
    /**
     * Wrap mAdapter_c and mAdapter_m; the toggle swaps which one the list shows, and each keeps
     * its own data list across swaps.
     */
    private CardsAnimationAdapter commentAnimationAdapter;
    private CardsAnimationAdapter repostAnimationAdapter;
    /**
     * Footer row whose state gates onScroll: Loading and TheEnd block further page loads, Idle
     * lets them through.
     */
    private LoadingFooter mFooter;
    public PullToRefreshAttacher mPullToRefreshAttacher;
    private String weiboID;
    ViewHolderUtility viewHolderUtility;
    private TextView change;
    private ActionBar actionBar;
    /**
     * Values of the post shown, keyed by name, with tweet_-prefixed keys for a quoted post; read
     * by onCreateView, loadData and the toggle, and saved across recreation.
     */
    private HashMap<String, String> map;
    private MessageBean status;
    private String url;
    /**
     * Paging cursor: 1 means the next response is a first page and clears the list, -1 means an
     * empty page came back and no more pages are requested, any other value is the id of the last
     * loaded item. Written by the response tasks' worker threads and read on the main thread.
     */
    private volatile long lastId = 1;
    /**
     * Counts first-page loads, also those of a switch between comments and reposts. A response to
     * a request sent before the latest first-page load is dropped, so it neither clears a list nor
     * moves lastId.
     */
    private int firstPageLoads = 0;
    private HashMap<String, String> retweetedMap;
    /**
     * Comment rows and repost rows; changed only in onPostExecute on the main thread, cleared when
     * a first-page response arrives and appended to otherwise.
     */
    private ArrayList<CommentBean> list_cb = new ArrayList<CommentBean>();
    private ArrayList<MessageBean> list_rb = new ArrayList<MessageBean>();
    /**
     * Created with the fragment, so it runs its messages on that thread's looper; the response
     * tasks' worker threads post to it to remove the footer after an empty page, since the list
     * view may only be changed on the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mListView.removeFooterView(mFooter.getView());
        }
    };

    /**
     * 空构造方法
     */
    public WeiboDetailFragment() {

    }

    /**
     * Everything in onCreateView reads map without a null check, so the fragment has to be built
     * through this constructor, or be recreated by the system with the map and status it saved.
     */
    public WeiboDetailFragment(HashMap<String, String> map,MessageBean status) {
        this.map = map;
        this.status = status;
        weiboID = map.get("id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates the fragment through the empty constructor, so what the
        // two-argument constructor set is restored here, and weiboID is derived again from the
        // restored map.
        if (savedInstanceState != null) {
            map = (HashMap<String, String>) savedInstanceState.getSerializable("map");
            status = savedInstanceState.getParcelable("status");
            weiboID = map.get("id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // HashMap is Serializable and status is Parcelable, so both go into the bundle as they
        // are; onCreate reads them back under the same keys.
        outState.putSerializable("map", map);
        outState.putParcelable("status", status);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weibodetail, null);

        //微博详情页head
        headerView = (LinearLayout) inflater.inflate(R.layout.weibodetail_header, null);

        // On the first build lastId is 1, so the paging value sent is 0.
        url = String.format(API.WEIBO_DETAIL_REPLY_URL,
                AccessTokenKeeper.getToken(getActivity()),
                settingUtility.getRefresh_count(), lastId - 1, map.get("id"));

        MyURLSpan.setCanClick(true);

        // A tweet_name value marks a quoted post; its tweet_-prefixed values are copied under the
        // plain keys this fragment reads from its own map, such as id, so the quoted post can be
        // opened as a detail screen of its own.
        if(map.get("tweet_name") != null){
            retweetedMap = new HashMap<String, String>();
            retweetedMap.put("id",map.get("tweet_id"));
            retweetedMap.put("screen_name",map.get("tweet_screen_name"));
            retweetedMap.put("time",map.get("tweet_time"));
            retweetedMap.put("source",map.get("tweet_source"));
            retweetedMap.put("text",map.get("tweet_text"));
            retweetedMap.put("icon_url",map.get("tweet_icon_url"));
            retweetedMap.put("name",map.get("tweet_name"));
            retweetedMap.put("reposts_count",map.get("tweet_reposts_count"));
            retweetedMap.put("comments_count",map.get("tweet_comments_count"));
            retweetedMap.put("image_num",map.get("tweet_image_num"));

            // tweet_image_num must hold a number whenever tweet_name is set, or Integer.valueOf
            // throws; with 3 the loop copies image1 to image3 and image_large1 to image_large3.
            int imageCount = Integer.valueOf(map.get("tweet_image_num"));
            for (int  i = 1; i<imageCount+1;i++) {
                retweetedMap.put("image"+i,map.get("tweet_image"+i));
                retweetedMap.put("image_large"+i,map.get("tweet_image_large"+i));
            }

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens another detail screen through the Constants.WEIBODETAIL action,
                    // passing the copied map and the quoted status under the same map and status
                    // keys this fragment saves.
                    Intent intent = new Intent(Constants.WEIBODETAIL);
                    intent.putExtra("map",retweetedMap);
                    intent.putExtra("status", status.getRetweeted_status());
                    startActivity(intent);
                }
            };

            headerView.findViewById(R.id.home_tweet).setOnClickListener(onClickListener);
            headerView.findViewById(R.id.tweet_text).setOnClickListener(onClickListener);

        }



        change = (TextView) headerView.findViewById(R.id.change);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label names the list not shown: 点击查看评论 means reposts are shown, so a tap
                // switches to comments and the label then offers reposts, and the other way round.
                if(change.getText().toString().equals("点击查看评论")){
                    url = String.format(API.WEIBO_DETAIL_REPOST_URL,
                            AccessTokenKeeper.getToken(getActivity()),
                            settingUtility.getRefresh_count(), lastId - 1, map.get("id"));
                    change.setText("点击查看转发");
                    mListView.setAdapter(commentAnimationAdapter);
                    // Resetting lastId to 1 makes the next request ask for the first page and
                    // makes its response clear the list before filling it; loadFirstPage also
                    // bumps firstPageLoads, so a late response for the other list is dropped.
                    lastId = 1;
                    loadFirstPage();
                }
                else{
                    url = String.format(API.WEIBO_DETAIL_REPLY_URL,
                            AccessTokenKeeper.getToken(getActivity()),
                            settingUtility.getRefresh_count(), lastId - 1, map.get("id"));
                    change.setText("点击查看评论");
                    mListView.setAdapter(repostAnimationAdapter);
                    lastId = 1;
                    loadFirstPage();
                }
            }
        });

        //微博详情头部数据填充
        viewHolderUtility = new ViewHolderUtility(headerView, getActivity());
        // The header is filled once from map; later loads only touch the list rows.
        viewHolderUtility.refreshTxt(map);
        viewHolderUtility.refreshPic(map);

        //actionbar
        actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("  微博详情");
        actionBar.setDisplayShowHomeEnabled(false);

        //设置微博列表
        mListView = (ListView)rootView.findViewById(R.id.home_list);

        // The attacher comes from the activity, so the activity must have set it before this view
        // is created.
        mPullToRefreshAttacher = ((WeiboDetailActivity) getActivity()).mPullToRefreshAttacher;
        // Pulling the list down calls onRefreshStarted on this fragment.
        mPullToRefreshAttacher.setRefreshableView(mListView,this);
        mAdapter_c = new WeiboDetailAdapter(getActivity(),mListView,list_cb);
        mAdapter_m = new WeiboDetailAdapterMessage(getActivity(),mListView,list_rb);
        mFooter = new LoadingFooter(getActivity());

        // Header and footer are added before the first setAdapter call; their counts are what
        // onScroll compares totalItemCount against.
        mListView.addHeaderView(headerView);
        mListView.addFooterView(mFooter.getView());

        // Comments are shown first; repostAnimationAdapter is built now so the toggle only has to
        // swap adapters.
        commentAnimationAdapter = new CardsAnimationAdapter(mAdapter_c);
        commentAnimationAdapter.setListView(mListView);
        mListView.setAdapter(commentAnimationAdapter);

        repostAnimationAdapter = new CardsAnimationAdapter(mAdapter_m);
        repostAnimationAdapter.setListView(mListView);

        mListView.setOnScrollListener(this);

        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // Every scrapped row is cleared through the comment adapter's holder lookup, also
                // while reposts are shown. Dropping the drawables keeps a recycled row from
                // showing its old images and from holding them while off screen.
                ViewHolderUtility holder = mAdapter_c.getHolder(view, mAdapter_c.mContext);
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

        MyURLSpan.setCanClick(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setCanClick is a static call, a switch not owned by this fragment, so it is set again
        // each time the fragment resumes.
        MyURLSpan.setCanClick(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the pull-to-refresh header transformer so the header
        // adjusts to it.
        mPullToRefreshAttacher.getHeaderTransformer().onConfigurationChanged(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until here because loadData reads the label, the footer and the
        // attacher, which onCreateView sets up.
        loadFirstPage();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            // Images are held back while the list moves: on idle each visible row's holder is
            // marked not busy, and a row whose map has pic_ready false gets its pictures now and
            // is marked true, so this happens once per row.
            case SCROLL_STATE_IDLE:
                mAdapter_c.setIsBusy(false);
                int count = view.getChildCount();
                for(int i=0; i<count; i++){
                    View v = view.getChildAt(i);
                    ViewHolderUtility holderUtility =
                            mAdapter_c.getHolder(v, mAdapter_c.mContext);

                    holderUtility.setIsBusy(false);
                    if(holderUtility.mMap != null &&
                            holderUtility.mMap.get("pic_ready") != null
                            && holderUtility.mMap.get("pic_ready").equals("false")){
                        holderUtility.refreshPic(holderUtility.mMap);
                        holderUtility.mMap.put("pic_ready","true");
                    }
                }
                break;
            case SCROLL_STATE_FLING:
                mAdapter_c.setIsBusy(true);
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                mAdapter_c.setIsBusy(true);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //所有项均可见时不启动加载
        //加载中不启动加载
        //结束后不启动加载
        if (mFooter.getState() == LoadingFooter.State.Loading)
            return;
        else if (mFooter.getState() == LoadingFooter.State.TheEnd)
            return;

        // Loading starts within one row of the end: with 10 first visible, 5 visible and 17 total,
        // 10+5+1=16 is below 17 and nothing loads; with 16 total the check passes.
        if (firstVisibleItem + visibleItemCount + 1 < totalItemCount)
            return;
        // A total equal to the header plus footer count means there are no data rows yet. The gate
        // uses the count of the adapter shown: comments, or reposts.
        if(totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                && (change.getText().toString().equals("点击查看转发") ? mAdapter_c : mAdapter_m).getCount() > 0)
            loadNextPage();
    }

    public void loadFirstPage() {
        // Paging may go on again after an end was reached.
        firstPageLoads++;
        mFooter.setState(LoadingFooter.State.Idle);
        loadData(true, url);
    }

    public void loadNextPage() {
        // The footer goes to Loading before the check, or to the end when there is nothing more,
        // so onScroll stops triggering further loads either way.
        mFooter.setState(LoadingFooter.State.Loading);
        // -1 is set only after an empty page, so once reached, paging stops until a toggle or
        // refresh puts lastId back to 1.
        if (lastId != -1)
            loadData(false, url);
        else
            mFooter.setState(LoadingFooter.State.TheEnd);
    }

    public void loadData(final boolean isFirst, String url) {
        // Only first loads show the pull-to-refresh spinner; next pages show the footer instead,
        // which loadNextPage has set to Loading.
        if (!mPullToRefreshAttacher.isRefreshing() && isFirst)
            mPullToRefreshAttacher.setRefreshing(true);

        // The label, not the url argument, picks the endpoint: 点击查看转发 means comments are shown, so
        // the comments URL is built, otherwise the reposts URL. lastId - 1 is the paging value,
        // e.g. 0 for a first page and 4999 after an item with id 5000.
        if(change.getText().toString().equals("点击查看转发")){
            url = String.format(API.WEIBO_DETAIL_REPLY_URL,
                    AccessTokenKeeper.getToken(getActivity()),
                    settingUtility.getRefresh_count(), lastId - 1,  map.get("id"));
        }
        else{
            url = String.format(API.WEIBO_DETAIL_REPOST_URL,
                    AccessTokenKeeper.getToken(getActivity()),
                    settingUtility.getRefresh_count(), lastId - 1,  map.get("id"));
        }

        // firstPageLoads is captured now so the listener can tell whether a newer first-page load
        // has started since this request was sent.
        final int loads = firstPageLoads;
        // Read when the request is sent: a request sent with lastId 1 asks for the first page.
        final boolean firstPage = lastId == 1;
        // The endpoint is told apart by URL prefix, so each format constant has to start with the
        // prefix checked here; a URL matching neither sends no request.
        if(url.startsWith(API.COMMENTS_URL + "/show.json")){
                executeRequest(new GsonRequest<CommentListBean>(url, CommentListBean.class, null,
                        new Response.Listener<CommentListBean>() {
                            @Override
                            public void onResponse(final CommentListBean commentListBean) {
                                if (loads != firstPageLoads)
                                    return;
                                TaskUtility.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                                    @Override
                                    protected Object doInBackground(Object... objects) {
                                        // Runs off the main thread and only moves lastId: an empty
                                        // page sets -1 and asks mHandler to drop the footer,
                                        // otherwise lastId becomes the id of the page's last
                                        // comment, which the next request pages from.
                                        if (commentListBean.getcomments().size() == 0) {
                                            lastId = -1;
                                            mHandler.sendMessage(new Message());
                                        } else{
                                            lastId = commentListBean.getcomments().get(commentListBean.getcomments().size() - 1).getIdLong();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Object o) {
                                        // Only a first-page request clears the list before this
                                        // page is added. The list itself changes on the main
                                        // thread, where the adapter reads it.
                                        if (firstPage) {
                                            list_cb.clear();
                                        }
                                        list_cb.addAll(commentListBean.getcomments());
                                        // isFirst picks which indicator to stop: the
                                        // pull-to-refresh spinner for a first load, or the footer,
                                        // which goes back to Idle so onScroll can ask for the next
                                        // page.
                                        if (isFirst)
                                            mPullToRefreshAttacher.setRefreshComplete();
                                        else
                                            mFooter.setState(LoadingFooter.State.Idle, 3000);
                                        mAdapter_c.notifyDataSetChanged();
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A failure leaves lastId and the list untouched, so the next pull
                                // or scroll asks for the same page again.
                                Toast.makeText(LunaApplication.getContext(), R.string.refresh_list_failed, Toast.LENGTH_SHORT).show();
                                if (isFirst) {
                                    mPullToRefreshAttacher.setRefreshComplete();
                                } else {
                                    mFooter.setState(LoadingFooter.State.Idle, 3000);
                                }
                            }
                        }));
            }
        else if (url.startsWith(API.STATUS_URL + "/repost_timeline.json")) {
            executeRequest(new GsonRequest<RepostListBean>(url, RepostListBean.class, null,
                    new Response.Listener<RepostListBean>() {
                        @Override
                        public void onResponse(final RepostListBean repostListBean) {
                            if (loads != firstPageLoads)
                                return;
                            TaskUtility.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                                @Override
                                protected Object doInBackground(Object... objects) {
                                    // Same paging as the comments branch, read from the repost
                                    // list: the last item's id, or -1 and footer removal when the
                                    // page is empty.
                                    if (repostListBean.getItemList().size() != 0) {
                                        lastId = repostListBean.getItemList().get(repostListBean.getItemList().size() - 1).getIdLong();
                                    } else {
                                        lastId = -1;
                                        mHandler.sendMessage(new Message());
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    // Uses the firstPage value read when the request was sent, not
                                    // lastId, which doInBackground has already changed by the time
                                    // this runs.
                                    if (firstPage) {
                                        list_rb.clear();
                                    }
                                    list_rb.addAll(repostListBean.getItemList());
                                    if (isFirst)
                                        mPullToRefreshAttacher.setRefreshComplete();
                                    else
                                        mFooter.setState(LoadingFooter.State.Idle, 3000);
                                    mAdapter_m.notifyDataSetChanged();
                                }
                            });
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Same handling as the comment error path: only the indicator changes.
                            Toast.makeText(LunaApplication.getContext(), R.string.refresh_list_failed, Toast.LENGTH_SHORT).show();
                            if (isFirst) {
                                mPullToRefreshAttacher.setRefreshComplete();
                            } else {
                                mFooter.setState(LoadingFooter.State.Idle, 3000);
                            }
                        }
                    }));
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull starts over from the first page of whichever list the label selects.
        lastId = 1;
        loadFirstPage();
    }
}
