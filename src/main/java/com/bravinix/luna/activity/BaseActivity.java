/*
 * Base screen that stays registered with the shared ActivityManager from onCreate to onDestroy,
 * and turns an edge swipe into finish(). dispatchTouchEvent sees every touch before the views do.
 * It records where a press began near the left edge, and closes the screen when the release lands
 * far enough to the right.
 */
package com.bravinix.luna.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.utils.CommonUtility;

/**
 * Every screen registers with the application's ActivityManager while it exists. While swipe back
 * is enabled, a swipe from the left edge across a third of the screen closes the screen.
 */
public class BaseActivity extends FragmentActivity {
    private boolean swipeBackEnable = true;
    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LunaApplication.getmApplication().getActivityManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        LunaApplication.getmApplication().getActivityManager().popActivity(this);
        super.onDestroy();
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Only a press within 20 dp of the left edge arms the swipe. A press anywhere else
                // resets swipeStartX to -1, so the matching release cannot close the screen.
                swipeStartX = ev.getX() < CommonUtility.convertDimenToPix(this, 20) ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0
                    && ev.getX() - swipeStartX > getResources().getDisplayMetrics().widthPixels / 3) {
                // The threshold is a third of the display width, using integer division. For
                // example, on a 1080-pixel screen a press at x=10 released at x=400 closes it,
                // because 390 > 360.
                finish();
                // The release is turned into a cancel before it is passed on, so the view under
                // the finger does not take it as a click.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
