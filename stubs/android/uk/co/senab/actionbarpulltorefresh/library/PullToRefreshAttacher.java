/*
 * The constructor inflates options.headerLayout into the window's decor view, hidden;
 * setRefreshableView records each view's listener and makes the attacher its touch listener.
 * onTouch keeps one start point, mInitialY, shared by all views, resets it to -1 whenever the view
 * leaves its top, a refresh runs or the gesture ends, and on crossing the threshold calls
 * setRefreshing(true) then the view's listener; setRefreshComplete hides the header again.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ActionBar-PullToRefresh library, with only the members this app calls. Pulling
 * a refreshable view that sits at its top down by refreshScrollDistance of its height shows the
 * header at the top of the window and starts the view's refresh. The pull is measured from where
 * the view is first seen at its top during the gesture.
 */
public class PullToRefreshAttacher implements View.OnTouchListener {

    public static class Options {
        public int headerInAnimation;
        public int headerOutAnimation;
        public float refreshScrollDistance = 0.5f;
        public int headerLayout;
    }

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    public static class HeaderTransformer {
        /** The header lays itself out again with the window; nothing more to do. */
        public void onConfigurationChanged(Activity activity) {
        }
    }

    private final Activity mActivity;
    private final Options mOptions;
    private final View mHeaderView;
    private final HeaderTransformer mHeaderTransformer = new HeaderTransformer();
    private final Map<View, OnRefreshListener> mRefreshableViews = new HashMap<View, OnRefreshListener>();
    private boolean mRefreshing;
    private float mInitialY = -1;

    public PullToRefreshAttacher(Activity activity, Options options) {
        mActivity = activity;
        mOptions = options;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mHeaderView = LayoutInflater.from(activity).inflate(options.headerLayout, decor, false);
        mHeaderView.setVisibility(View.GONE);
        decor.addView(mHeaderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setRefreshableView(View view, OnRefreshListener listener) {
        mRefreshableViews.put(view, listener);
        view.setOnTouchListener(this);
    }

    public HeaderTransformer getHeaderTransformer() {
        return mHeaderTransformer;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        mHeaderView.startAnimation(AnimationUtils.loadAnimation(mActivity,
                refreshing ? mOptions.headerInAnimation : mOptions.headerOutAnimation));
        mHeaderView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = isAtTop(view) ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRefreshing || !isAtTop(view)) {
                    mInitialY = -1;
                } else if (mInitialY < 0) {
                    mInitialY = event.getY();
                } else if (event.getY() - mInitialY > view.getHeight() * mOptions.refreshScrollDistance) {
                    mInitialY = -1;
                    setRefreshing(true);
                    mRefreshableViews.get(view).onRefreshStarted(view);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mInitialY = -1;
                break;
        }
        return false;
    }

    private static boolean isAtTop(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return view.getScrollY() == 0;
    }
}
