package com.bravinix.luna.activity;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

// PLACEHOLDER (issue E)
public class FavoriteWeiboActivity extends BaseActivity {
    public static PullToRefreshAttacher mPullToRefreshAttacher;
}
