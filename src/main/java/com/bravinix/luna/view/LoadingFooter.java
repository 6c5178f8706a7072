/*
 * Wraps an inflated footer view whose look follows a three-value state. Idle hides the whole
 * footer, Loading shows the progress bar and the loading text, and TheEnd shows only the other
 * text. Callers add getView to a list and drive it with setState, either at once or after a delay
 * posted on the footer's own view.
 */
package com.bravinix.luna.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravinix.luna.R;

/**
 * The list footer that shows while the next page loads.
 */
public class LoadingFooter {
    public enum State {
        Idle, Loading, TheEnd
    }

    private final View mLoadingFooter;
    private final View mProgress;
    private final TextView mText;
    private State mState = State.Idle;

    public LoadingFooter(Context context) {
        // The layout is inflated without a parent, so its root layout params are dropped and the
        // list that adds the view supplies its own.
        mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
        mProgress = mLoadingFooter.findViewById(R.id.progressBar);
        mText = (TextView) mLoadingFooter.findViewById(R.id.textView);
        setState(State.Idle);
    }

    public View getView() {
        return mLoadingFooter;
    }

    public State getState() {
        return mState;
    }

    /**
     * Changes the state after the delay; until then the old state holds.
     */
    public void setState(final State state, long delay) {
        mLoadingFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delay);
    }

    public void setState(State state) {
        mState = state;
        mLoadingFooter.setVisibility(state == State.Idle ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
        mText.setText(state == State.Loading ? "加载中…" : "没有更多了");
    }
}
