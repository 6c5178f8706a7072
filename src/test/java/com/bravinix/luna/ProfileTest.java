/*
 * Checks UserInfoActivity as reached from a card's name, from the drawer's own-profile row, or
 * from a VIEW Intent on the at scheme. The open helper builds the activity from a resolved Intent
 * and waits until the header name and at least one status are in. text and statuses read the
 * header and the timeline, and following asks the users show endpoint directly whether the
 * signed-in account follows a name. Posts made through apiPost change the server behind the app's
 * back, and the tests expect a pull-to-refresh to bring them into the timeline; menu item
 * visibility is read from the activity's menu field.
 */
package com.bravinix.luna;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.activity.UserInfoActivity;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.data.API;
import com.bravinix.luna.send.dao.FriendshipsDao;
import com.bravinix.luna.send.utils.WeiboException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import standin.WeiboApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestCase {

    @Test
    public void aCardsNameOpensTheProfileWithHeaderAndTimeline() throws Exception {
        UserInfoActivity profile = openFromCard(startMain(), "小明");

        // The header is compared to full strings, so the count labels' prefixes and the
        // signature's trailing ellipsis are part of what is checked.
        assertEquals("热爱生活，喜欢摄影、旅行和美食。周末常去爬山，偶尔写写代码，...", text(profile, R.id.user_sign));
        assertEquals("微博 9", text(profile, R.id.weibo_num));
        assertEquals("关注 1", text(profile, R.id.follow_num));
        assertEquals("粉丝 2", text(profile, R.id.fans_num));
        ListView timeline = (ListView) profile.findViewById(R.id.home_list);
        // Item 0 of the timeline is not a status, so the first status is item 1, and child 1 is
        // the row clicked below.
        MessageBean first = (MessageBean) timeline.getAdapter().getItem(1);
        assertEquals("小明", first.getUser().getScreen_name());
        assertTrue(first.getText().startsWith("@luna_tester 看这张图"));

        timeline.getChildAt(1).performClick();
        Intent detail = shadowOf(profile).getNextStartedActivity();
        // Clicking a status queues the detail action with the whole MessageBean in the status
        // extra.
        assertEquals("com.bravinix.luna.weibodetail", detail.getAction());
        assertNotNull(app().getPackageManager().resolveActivity(detail, 0));
        assertEquals(first.getId(), ((MessageBean) detail.getExtras().get("status")).getId());
    }

    @Test
    public void theOwnProfilePagesRefreshesAndHidesFollowing() throws Exception {
        // refresh_num is stored as a string preference; 5 sets the first load and each refresh to
        // five statuses, which the counts below rely on.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("refresh_num", "5").commit();
        MainActivity main = startMain();
        main.findViewById(R.id.line_two).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(String.valueOf(WeiboApiServer.uidOf(ACCOUNT)), intent.getStringExtra("id"));
        UserInfoActivity profile = open(intent);
        ListView timeline = (ListView) profile.findViewById(R.id.home_list);
        assertEquals(ACCOUNT, text(profile, R.id.user_name));
        assertEquals(5, statuses(timeline));

        // Selecting the last row loads the next page, raising the count from 5 to 9.
        timeline.setSelection(timeline.getCount() - 1);
        nextFrame();
        waitUntil(() -> statuses(timeline) == 9);

        // The post is made through the API, not the app, so the timeline can only show it after a
        // refresh.
        apiPost("/statuses/update.json", "status", "posted elsewhere");
        timeline.setSelection(0);
        nextFrame();
        long t = SystemClock.uptimeMillis();
        // A down and then a move of half the list's height, with no up, is enough to start
        // pull-to-refresh.
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + timeline.getHeight() / 2, 0));
        waitUntil(() -> !profile.mPullToRefreshAttacher.isRefreshing());
        assertEquals("posted elsewhere", ((MessageBean) timeline.getAdapter().getItem(1)).getText());
        // After the refresh the new post leads and the count is back to 5 from 9, so refreshing
        // replaces the loaded pages rather than adding to them.
        assertEquals(5, statuses(timeline));

        Menu menu = profile.menu;
        // On the account's own profile both follow items stay hidden, while the at item still
        // opens the composer addressed to this account.
        assertFalse(menu.findItem(R.id.menu_follow).isVisible());
        assertFalse(menu.findItem(R.id.menu_unfollow).isVisible());
        shadowOf(profile).clickMenuItem(R.id.at);
        Intent write = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.bravinix.luna.writeweibo", write.getAction());
        assertEquals(ACCOUNT, write.getStringExtra("screen_name"));
    }

    @Test
    public void followAndUnfollowFromTheMenu() throws Exception {
        MainActivity main = startMain();
        UserInfoActivity profile = openFromCard(main, "小明");
        Menu menu = profile.menu;
        // The card author starts out followed, so only unfollow is offered.
        assertFalse(menu.findItem(R.id.menu_follow).isVisible());
        assertTrue(menu.findItem(R.id.menu_unfollow).isVisible());
        menu.performIdentifierAction(R.id.menu_unfollow, 0);
        waitUntil(() -> app().getString(R.string.unfollow_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // following asks the server, so the change is checked at its source as well as in the
        // menu.
        assertFalse(following("小明"));
        assertTrue(menu.findItem(R.id.menu_follow).isVisible());
        assertFalse(menu.findItem(R.id.menu_unfollow).isVisible());

        shadowOf(profile).clickMenuItem(R.id.at);
        Intent write = shadowOf(profile).getNextStartedActivity();
        assertEquals("小明", write.getStringExtra("screen_name"));
        assertNotNull(app().getPackageManager().resolveActivity(write, 0));

        // A second unfollow sent straight through FriendshipsDao must throw WeiboException with
        // error code 20522; fail() catches the case where nothing is thrown.
        FriendshipsDao dao = new FriendshipsDao(WeiboApiServer.tokenFor(ACCOUNT));
        dao.setScreen_name("小明");
        try {
            dao.unFollowIt();
            fail();
        } catch (WeiboException e) {
            assertEquals(20522, e.getError_code());
        }

        // A VIEW Intent on the at scheme with a screen_name extra opens a profile by name, here an
        // account not yet followed.
        Intent bob = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("com.bravinix.luna.at://"));
        bob.putExtra("screen_name", "bob_dev");
        menu = open(bob).menu;
        assertTrue(menu.findItem(R.id.menu_follow).isVisible());
        assertFalse(menu.findItem(R.id.menu_unfollow).isVisible());
        menu.performIdentifierAction(R.id.menu_follow, 0);
        waitUntil(() -> app().getString(R.string.follow_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(following("bob_dev"));
        assertFalse(menu.findItem(R.id.menu_follow).isVisible());
        assertTrue(menu.findItem(R.id.menu_unfollow).isVisible());
        menu.performIdentifierAction(R.id.menu_unfollow, 0);
        waitUntil(() -> app().getString(R.string.unfollow_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(following("bob_dev"));
    }

    @Test
    public void aRecreatedProfileShowsItsUserAgain() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.line_two).performClick();
        // The profile is recreated right after setup, and the new instance must still show the
        // account's name.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        waitUntil(() -> text(profile, R.id.user_name).equals(ACCOUNT));
    }

    @Test
    public void anEarlierProfileKeepsItsUserAndStillRefreshesAfterALaterOneWasOpened() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.line_two).performClick();
        // Opening a later profile and backing out of it must leave the earlier one on its own
        // user: its at item still addresses the account, and its refresh still loads that
        // account's timeline.
        UserInfoActivity own = open(shadowOf(main).getNextStartedActivity());
        Intent bob = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("com.bravinix.luna.at://"));
        open(bob.putExtra("screen_name", "bob_dev")).onBackPressed();
        shadowOf(own).clickMenuItem(R.id.at);
        assertEquals(ACCOUNT, shadowOf(own).getNextStartedActivity().getStringExtra("screen_name"));

        apiPost("/statuses/update.json", "status", "posted elsewhere");
        ListView timeline = (ListView) own.findViewById(R.id.home_list);
        pullDown(timeline);
        // ptr_content turning GONE marks the end of the refresh pullDown started.
        waitUntil(() -> own.findViewById(R.id.ptr_content).getVisibility() == View.GONE);
        assertEquals("posted elsewhere", ((MessageBean) timeline.getAdapter().getItem(1)).getText());
    }

    /**
     * Searches only the list's current children for a matching name view, so the card must already
     * be on screen; if none matches, nothing is clicked.
     */
    private static UserInfoActivity openFromCard(MainActivity main, String name) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.home_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(R.id.home_name);
            if (view != null && name.contentEquals(view.getText())) {
                view.performClick();
                break;
            }
        }
        UserInfoActivity profile = open(shadowOf(main).getNextStartedActivity());
        assertEquals(name, text(profile, R.id.user_name));
        return profile;
    }

    /**
     * Waits for both the header name and a first status, then lets one more frame pass so the list
     * has laid out its rows before callers touch its children.
     */
    private static UserInfoActivity open(Intent intent) throws Exception {
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        ListView timeline = (ListView) profile.findViewById(R.id.home_list);
        waitUntil(() -> text(profile, R.id.user_name).length() > 0 && statuses(timeline) > 0);
        nextFrame();
        return profile;
    }

    /**
     * Advances the main looper by 20 ms, roughly one frame, so pending layout and posted work run.
     */
    private static void nextFrame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * The timeline holds two rows that are not statuses, so e.g. a count of 7 means 5 statuses.
     */
    private static int statuses(ListView timeline) {
        return timeline.getCount() - 2;
    }

    private static String text(UserInfoActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the user record with the signed-in account's token and the URL-encoded name, which
     * non-ASCII names need, and returns its following flag.
     */
    private static boolean following(String name) throws Exception {
        URL url = new URL(API.USERS + "/show.json?access_token=" + WeiboApiServer.tokenFor(ACCOUNT)
                + "&screen_name=" + URLEncoder.encode(name, "UTF-8"));
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getBoolean("following");
        }
    }
}
