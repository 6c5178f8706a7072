/*
 * Favourites screen. It builds a pull-to-refresh attacher with its own header animations and
 * layout, publishes it through a static field, then puts a FavoriteFragment into the favorite
 * container. The attacher is created before the fragment transaction because the fragment reads it
 * when it builds its view.
 */
package com.bravinix.luna.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.bravinix.luna.R;
import com.bravinix.luna.fragment.FavoriteFragment;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Hosts FavoriteFragment, which reads mPullToRefreshAttacher when its view is made.
 */
public class FavoriteWeiboActivity extends BaseActivity {
    /**
     * Static so the fragment can reach it without a reference to the activity. Each onCreate
     * replaces it.
     */
    public static PullToRefreshAttacher mPullToRefreshAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoriteactivity);

        PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
        options.headerInAnimation = R.anim.pulldown_fade_in;
        options.headerOutAnimation = R.anim.pulldown_fade_out;
        options.refreshScrollDistance = 0.3f;
        options.headerLayout = R.layout.pulldown_header;
        mPullToRefreshAttacher = new PullToRefreshAttacher(FavoriteWeiboActivity.this, options);

        getSupportFragmentManager().beginTransaction().replace(R.id.favorite, new FavoriteFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home item behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
