package com.bravinix.luna.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bravinix.luna.LunaApplication;

/**
 * Every screen registers with the application's ActivityManager while it exists.
 */
public class BaseActivity extends FragmentActivity {
    private boolean swipeBackEnable = true;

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
}
