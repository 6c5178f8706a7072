/*
 * Hosts three pages (home, mentions, comments) in a ViewPager under an action bar whose custom
 * view holds three tabs and an underline, with a navigation drawer on the left. onCreate builds
 * the fragments, adapter, drawer toggle, animations and tab views in that order, and then picks
 * the first page from saved state or launch extras. Tab clicks, the drawer's back callback and
 * notification intents all go through mViewPager.setCurrentItem, so the page-change listener is
 * the one place that updates the tab icons and moves the underline, using fromPage as the previous
 * page. Opening or closing the drawer calls invalidateOptionsMenu, and onPrepareOptionsMenu then
 * fades the tab bar out or in. Three pull-to-refresh attachers built from one shared Options
 * object are handed to the pages through getters.
 */
package com.bravinix.luna.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinix.luna.R;
import com.bravinix.luna.adapter.MyViewpagerAdapter;
import com.bravinix.luna.fragment.AtFragment;
import com.bravinix.luna.fragment.CommentFragment;
import com.bravinix.luna.fragment.HomepageFragment;
import com.bravinix.luna.fragment.NavigationFragment;
import com.bravinix.luna.send.activity.WriteWeiboActivity;
import com.bravinix.luna.view.drawLineUnderAB;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class MainActivity extends BaseActivity implements View.OnClickListener, NavigationFragment.DrawerBackListener{

    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerLeft;
    private ActionBarDrawerToggle mDrawerToggle;

    private ArrayList<Fragment> mFragments;
    private ViewPager mViewPager;
    private CharSequence mTitle;

    /**
     * Tab icons that onPageSelected switches between light (selected) and dark resources.
     */
    private ImageView homepage,atpage,replypage;
    /**
     * Clickable tab containers inside the action bar custom view; onClick compares the clicked
     * view against them by identity.
     */
    private RelativeLayout tabone,tabtwo,tabthree;
    private HomepageFragment homeFragment;
    private AtFragment atFragment;
    private CommentFragment replyFragment;

    /**
     * The fade pair is used by onPrepareOptionsMenu to show or hide the tab bar; shake plays on a
     * tab when it is tapped.
     */
    private Animation actionbarViewIn, actionbarViewOut;
    private Animation shake;

    private RelativeLayout mActionBarCustomView;
    /**
     * Index of the page shown before the latest selection; onPageSelected reads it to pick the
     * underline animation and then overwrites it.
     */
    private int fromPage;

    /**
     * One attacher per page, all built from the same Options; pages fetch them through the getters
     * at the end of the class.
     */
    private PullToRefreshAttacher mPullToRefreshAttacher1, mPullToRefreshAttacher2, mPullToRefreshAttacher3;

    private ActionBar mActionBar; // 标题栏
    /**
     * Underline drawn inside the action bar custom view; it is created in draw_tab_line and
     * animated between tab positions.
     */
    private drawLineUnderAB mActionBarLine;

    /**
     * Public so the home page can show and hide it. It starts hidden.
     */
    public TextView writeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 开启硬件加速

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.activity_main);
        setSwipeBackEnable(false);

        mTitle = getTitle();

        // 初始化View 参数
        mActionBar = getActionBar();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLeft = (FrameLayout) findViewById(R.id.left_drawer);

        // The drawer content is a NavigationFragment; this activity implements its
        // DrawerBackListener, handled in onDrawerBack.
        getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, new NavigationFragment()).commit();

        mViewPager = (ViewPager) findViewById(R.id.vPager);

        // mFragments must be filled before the adapter on the next line is built from it.
        initiateFragment();

        mViewPager.setAdapter(new MyViewpagerAdapter(getSupportFragmentManager(),mFragments));
        // This runs before the listener is attached, so selecting page 0 here fires no
        // onPageSelected and moves no underline.
        mViewPager.setCurrentItem(0);

        // With only three pages, a limit of 3 keeps every page alive on both sides, so switching
        // tabs never recreates a fragment.
        mViewPager.setOffscreenPageLimit(3); // 限制页面数
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        mActionBar.setDisplayHomeAsUpEnabled(true);  // 显示返回图标

        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);// 消除title

        // The custom view set here is what draw_tab_line later reads back through getCustomView,
        // so this must come first.
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setIcon(R.drawable.ic_actionbar);
        mActionBar.setCustomView(R.layout.ab_customview);

        // One Options object is shared by all three attachers, so every page gets the same header
        // layout, animations and pull distance.
        PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
        options.headerInAnimation = R.anim.pulldown_fade_in;
        options.headerOutAnimation = R.anim.pulldown_fade_out;
        options.refreshScrollDistance = 0.3f;
        options.headerLayout = R.layout.pulldown_header;

        mPullToRefreshAttacher1 = new PullToRefreshAttacher(MainActivity.this, options);
        mPullToRefreshAttacher2 = new PullToRefreshAttacher(MainActivity.this, options);
        mPullToRefreshAttacher3 = new PullToRefreshAttacher(MainActivity.this, options);

        // On close the title is restored and the menu invalidated, so onPrepareOptionsMenu fades
        // the tab bar back in; on open the same call hides it.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                mActionBar.setTitle(mTitle);
                // 触发onPrepareOptionsMenu，重新显示标题栏自定义布局
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // 触发onPrepareOptionsMenu，隐藏标题栏自定义布局
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Loads the animations that onPrepareOptionsMenu and onClick play later.
        animationInit();

        // Sets mActionBarCustomView, which the findViewById calls below depend on.
        draw_tab_line();

        tabone=(RelativeLayout) mActionBarCustomView.findViewById(R.id.tabone);
        tabone.setOnClickListener(this);

        tabtwo=(RelativeLayout) mActionBarCustomView.findViewById(R.id.tabtwo);
        tabtwo.setOnClickListener(this);

        tabthree=(RelativeLayout) mActionBarCustomView.findViewById(R.id.tabthree);
        tabthree.setOnClickListener(this);

        homepage=(ImageView) mActionBarCustomView.findViewById(R.id.homepage);
        atpage=(ImageView) mActionBarCustomView.findViewById(R.id.atpage);
        replypage=(ImageView) mActionBarCustomView.findViewById(R.id.replaypage);

        // 俩行代码作用是恢复destroy之前的页面; only a fresh launch follows the launch flags, so a
        // recreated activity keeps the page the user was on. Both come after the tab icons and the
        // underline exist, because onPageSelected updates them.
        if(savedInstanceState!=null){
            // Example: if page 2 was saved, setCurrentItem(2) fires onPageSelected with fromPage
            // still 0, so the comment icon lights and the underline moves from 0 to 2.
            int currentPage = savedInstanceState.getInt("currentPage");
            mViewPager.setCurrentItem(currentPage);
        } else {
            handleIntent(); // 根据启动intent中的参数切换页面
        }

        // If no page change fired (the start page is 0), onPageSelected never ran, so fromPage is
        // synced here explicitly.
        fromPage = mViewPager.getCurrentItem();

        writeButton = (TextView) findViewById(R.id.write);
        writeButton.setVisibility(View.GONE);
        writeButton.setOnClickListener(this);
    }

    /**
     * List order fixes the page indices used everywhere else: 0 home, 1 mentions, 2 comments.
     */
    private void initiateFragment(){
        //主页
        homeFragment= HomepageFragment.getInstance();
        //at
        atFragment=AtFragment.getInstance();
        //评论
        replyFragment=CommentFragment.getInstance();

        mFragments = new ArrayList<Fragment>();
        mFragments.add(homeFragment);
        mFragments.add(atFragment);
        mFragments.add(replyFragment);
    }

    // 收到新的intent时刷新并切换到对应页面
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With no extras nothing changes; when both flags are true, the comment flag wins.
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            boolean unreadCommentCount = bundle.getBoolean("unreadCommentCount", false);
            boolean unreadMentionStatusCount = bundle.getBoolean("unreadMentionStatusCount", false);
            if (unreadCommentCount) {
                //刷新并切换到评论页
                replyFragment.loadFirstPage();
                mViewPager.setCurrentItem(2);
            } else if (unreadMentionStatusCount) {
                //刷新并切换到at页
                atFragment.loadFirstPage();
                mViewPager.setCurrentItem(1);
            }
        }
    }

    // 根据启动intent中的参数切换到对应页面
    private void handleIntent() {
        // Same keys and priority as onNewIntent, but with no reload, because the fragments load on
        // their own when first created.
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            boolean unreadCommentCount = bundle.getBoolean("unreadCommentCount", false);
            boolean unreadMentionStatusCount = bundle.getBoolean("unreadMentionStatusCount", false);
            if (unreadCommentCount) {
                //切换到评论页
                mViewPager.setCurrentItem(2);
            } else if (unreadMentionStatusCount) {
                //切换到at页
                mViewPager.setCurrentItem(1);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate to restore the page.
        outState.putInt("currentPage",mViewPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each drawer-callback invalidateOptionsMenu; while the drawer is open the tab
        // bar is hidden, so it does not overlay the drawer.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerLeft);
        if (drawerOpen) {
            mActionBarCustomView.startAnimation(actionbarViewOut);
            mActionBarCustomView.setVisibility(View.GONE);
        } else {
            mActionBarCustomView.startAnimation(actionbarViewIn);
            mActionBarCustomView.setVisibility(View.VISIBLE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home/drawer icon and opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int toPage) {
            // Each case lights one icon and darkens the other two; any other position leaves the
            // icons unchanged.
            switch (toPage){
                case 0:
                    atpage.setImageResource(R.drawable.at_dark);
                    replypage.setImageResource(R.drawable.reply_dark);
                    homepage.setImageResource(R.drawable.home_light);
                    break;
                case 1:
                    homepage.setImageResource(R.drawable.home_dark);
                    replypage.setImageResource(R.drawable.reply_dark);
                    atpage.setImageResource(R.drawable.at_light);
                    break;
                case 2:
                    homepage.setImageResource(R.drawable.home_dark);
                    atpage.setImageResource(R.drawable.at_dark);
                    replypage.setImageResource(R.drawable.reply_light);
                    break;
            }

            // The chain covers all six ordered pairs of distinct pages; for example, from 2 to 0
            // calls moveAnimation(2,0). When the pages are equal, nothing moves.
            if(fromPage==0&&toPage==1){
                mActionBarLine.moveAnimation(0,1);
            }
            else if(fromPage==0&&toPage==2){
                mActionBarLine.moveAnimation(0,2);
            }
            else if(fromPage==1&&toPage==2){
                mActionBarLine.moveAnimation(1,2);
            }
            else if(fromPage==1&&toPage==0){
                mActionBarLine.moveAnimation(1,0);
            }
            else if(fromPage==2&&toPage==1){
                mActionBarLine.moveAnimation(2,1);
            }
            else if(fromPage==2&&toPage==0){
                mActionBarLine.moveAnimation(2,0);
            }
            // Stored after the animation so the next selection starts from this page.
            fromPage=toPage;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    private void animationInit(){
        actionbarViewIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
        actionbarViewOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        shake=AnimationUtils.loadAnimation(this, R.anim.shake);
    }


    private void draw_tab_line(){
        // Returns the layout set by setCustomView in onCreate.
        mActionBarCustomView = (RelativeLayout) getActionBar().getCustomView();//获取标题栏的自定义布局
        mActionBarLine = new drawLineUnderAB(mActionBarCustomView,this);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration on so the toggle can refresh its drawer indicator.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    //抽屉栏返回时关闭抽屉并回到第一页

    @Override
    public void onDrawerBack() {
        // Closes the drawer and shows the home page; the page change updates the tabs through
        // onPageSelected.
        mDrawerLayout.closeDrawers();
        mViewPager.setCurrentItem(0);
    }

    //标题栏的监听事件
    @Override
    public void onClick(View v) {
        // Each tab shakes and then selects its page; the icon and underline updates follow from
        // onPageSelected.
        if(v==tabone){
            tabone.startAnimation(shake);
            mViewPager.setCurrentItem(0);
        }
        else if(v==tabtwo){
            tabtwo.startAnimation(shake);
            mViewPager.setCurrentItem(1);
        }
        else if(v==tabthree){
            tabthree.startAnimation(shake);
            mViewPager.setCurrentItem(2);
        }
        else if (v==writeButton){
            // The write button opens the compose screen.
            Intent intent=new Intent(this, WriteWeiboActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 获取PullToRefreshAttacher类型实例对象
     * @return 对应页面的PullToRefreshAttacher
     */

    public PullToRefreshAttacher getPullToRefreshAttacher1() {
        return mPullToRefreshAttacher1;
    }

    public PullToRefreshAttacher getPullToRefreshAttacher2() {
        return mPullToRefreshAttacher2;
    }

    public PullToRefreshAttacher getPullToRefreshAttacher3() {
        return mPullToRefreshAttacher3;
    }

}
