/*
 * Checks how the timelines are fetched, stored in their database tables and shown. It covers home
 * cards and their fields, pictures that load after the list settles, paging by last id until an
 * empty page, and a pull-to-refresh that replaces stored rows. It also covers the toast for a
 * failed request, stored rows shown again after a restart, and the end markers and re-paging of
 * the mentions and comments pages. storedIds reads rows in _id order so the tests can compare
 * stored ids. idleFor advances the main looper by whole seconds so that delayed work runs.
 */
package com.bravinix.luna;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.dao.AtDataHelper;
import com.bravinix.luna.dao.CommentDataHelper;
import com.bravinix.luna.dao.MessageDataHelper;
import com.bravinix.luna.fragment.HomepageFragment;
import com.bravinix.luna.helper.AccessTokenKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimelinesTest extends AppTestCase {

    /**
     * Returns status ids in the order the rows were stored (_id ascending), which the tests take
     * as display order. The cursor is closed before the list is returned.
     */
    private static List<Long> storedIds(MessageDataHelper helper) {
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = helper.query(null, null, null, "_id ASC");
        while (cursor.moveToNext()) {
            ids.add(MessageBean.fromCursor(cursor).getIdLong());
        }
        cursor.close();
        return ids;
    }

    @Test
    public void theHomeTimelineIsStoredAndShownAsCards() throws Exception {
        MainActivity main = startMain();
        List<Long> ids = storedIds(new MessageDataHelper(app()));
        // The first fetch stores 20 statuses, with the newest id first.
        assertEquals(20, ids.size());
        assertEquals(4600000000000030L, (long) ids.get(0));

        ListView list = (ListView) main.findViewById(R.id.home_list);
        // The newest card is at adapter position 1, not 0.
        View card = list.getAdapter().getView(1, null, list);
        assertEquals("luna_tester", ((TextView) card.findViewById(R.id.home_name)).getText().toString());
        assertEquals("Newest post from luna_tester #Luna# [怒]",
                ((TextView) card.findViewById(R.id.home_text)).getText().toString());
        // The time label uses the time_minute format with 10, so the newest status must be shown
        // as 10 minutes old.
        assertEquals(app().getString(R.string.time_minute, 10),
                ((TextView) card.findViewById(R.id.home_time)).getText().toString());
        assertEquals("微博 weibo.com", ((TextView) card.findViewById(R.id.home_source)).getText().toString());
        assertEquals("0", ((TextView) card.findViewById(R.id.at_num_txt)).getText().toString());
    }

    @Test
    public void cardsShownOnceTheListSettlesLoadTheirPictures() throws Exception {
        ListView list = (ListView) startMain().findViewById(R.id.home_list);
        // Advances the looper 3 seconds so delayed work runs once the list is idle, before the
        // picture is checked.
        waitUntil(() -> idleFor(3));
        ImageView picture = (ImageView) rowWithText(list, "Picture post [微笑]").findViewById(R.id.single_image);
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void scrollingToTheEndPagesByTheLastIdUntilAnEmptyPage() throws Exception {
        ListView list = (ListView) startMain().findViewById(R.id.home_list);
        MessageDataHelper helper = new MessageDataHelper(app());
        // The footer view is taken before scrolling, so its visibility can still be checked after
        // paging stops.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        list.setSelection(list.getCount() - 1);
        // Selecting the last row must load the next page. 25 stored rows means the first 20 plus 5
        // more.
        waitUntil(() -> storedIds(helper).size() == 25);
        List<Long> ids = storedIds(helper);
        // The stored ids must already be unique and descending. For example, [30, 29, 29]
        // collapses to [30, 29] and fails, and [29, 30] reverses to [30, 29] and fails. So paging
        // only appends older statuses and never repeats one.
        List<Long> sorted = new ArrayList<Long>(new TreeSet<Long>(ids));
        Collections.reverse(sorted);
        assertEquals(sorted, ids);

        // Ten seconds of idling in all. The count staying at 25 shows that the empty page stopped
        // further requests, while the footer stays visible.
        for (int i = 0; i < 5; i++) {
            waitUntil(() -> idleFor(2));
        }
        assertEquals(25, storedIds(helper).size());
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    @Test
    public void pullingTheListDownReplacesTheStoredTimeline() throws Exception {
        MainActivity main = startMain();
        MessageDataHelper helper = new MessageDataHelper(app());
        apiPost("/statuses/update.json", "status", "fresh news");

        pullDown((ListView) main.findViewById(R.id.home_list));
        // mPullToRefreshAttacher is static, so the refresh state is read from it right after the
        // pull.
        assertTrue(HomepageFragment.mPullToRefreshAttacher.isRefreshing());
        waitUntil(() -> {
            Cursor cursor = helper.query(null, null, null, "_id ASC");
            // Replaced, not merged: the table still holds 20 rows, and the newly posted status
            // comes first.
            boolean replaced = cursor.getCount() == 20 && cursor.moveToFirst()
                    && "fresh news".equals(MessageBean.fromCursor(cursor).getText());
            cursor.close();
            return replaced;
        });
    }

    @Test
    public void aFailedRequestSaysSo() throws Exception {
        // Expiry is a minute ahead, so the app treats this token as valid, but the request is
        // expected to fail and show the refresh_list_failed toast.
        AccessTokenKeeper.writeAccessToken(app(), "expired", "1", System.currentTimeMillis() + 60000);
        Robolectric.buildActivity(MainActivity.class).setup();
        String failed = app().getString(R.string.refresh_list_failed);
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void storedRowsShowAgainAtTheNextStart() throws Exception {
        // The first start stores rows. With a failing token and a fresh start, the 22 rows of the
        // second start can only come from the stored table.
        startMain().finish();
        AccessTokenKeeper.writeAccessToken(app(), "expired", "1", System.currentTimeMillis() + 60000);
        freshStart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.home_list);
        waitUntil(() -> list.getCount() == 22);
    }

    @Test
    public void mentionsAndCommentsHaveTheirOwnTables() throws Exception {
        MainActivity main = startMain();
        ListView mentions = (ListView) main.findViewById(R.id.at_list);
        // Mentions go to AtDataHelper and comments to CommentDataHelper. The mentions list holds
        // two rows beyond its 5 statuses.
        waitUntil(() -> storedIds(new AtDataHelper(app())).size() == 5
                && new CommentDataHelper(app()).query(null, null, null, null).getCount() > 0
                && mentions.getCount() - 2 == 5);
        assertTrue(((ListView) main.findViewById(R.id.reply_list)).getCount() > 2);
    }

    @Test
    public void theMentionsShowTheirEndAndAnUnreadIntentReloadsThemFromTheNewest() throws Exception {
        // With a refresh count of 3, the 5 mentions take two pages, 3 then 2, before the end text
        // appears.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("refresh_num", "3").commit();
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AtDataHelper mentions = new AtDataHelper(app());
        ListView list = (ListView) controller.get().findViewById(R.id.at_list);
        View end = list.getAdapter().getView(list.getCount() - 1, null, list);
        waitUntil(() -> {
            // Re-selects the last row on every poll, so each loaded page can trigger the next.
            list.setSelection(list.getCount() - 1);
            return storedIds(mentions).size() == 5 && end.getVisibility() == View.VISIBLE
                    && "没有更多了".contentEquals(((TextView) end.findViewById(R.id.textView)).getText());
        });
        apiPost("/statuses/update.json", "status", "@luna_tester 新的提及");

        // The unreadMentionStatusCount extra must switch the pager to page 1 and reload mentions,
        // so the new mention becomes the first stored row.
        controller.newIntent(new Intent(app(), MainActivity.class).putExtra("unreadMentionStatusCount", true));
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.vPager)).getCurrentItem());
        waitUntil(() -> {
            Cursor cursor = mentions.query(null, null, null, "_id ASC");
            boolean newest = cursor.moveToFirst()
                    && "@luna_tester 新的提及".equals(MessageBean.fromCursor(cursor).getText());
            cursor.close();
            return newest;
        });
    }

    @Test
    public void theCommentsPageShowsItsEndAndPagesAgainAfterARefresh() throws Exception {
        // With a refresh count of 2, comments page in pairs until the end text shows, and the list
        // settles at 8 rows.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("refresh_num", "2").commit();
        MainActivity main = startMain();
        main.getActionBar().getCustomView().findViewById(R.id.tabthree).performClick();
        ListView list = (ListView) main.findViewById(R.id.reply_list);
        View end = list.getAdapter().getView(list.getCount() - 1, null, list);
        waitUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return end.getVisibility() == View.VISIBLE
                    && "没有更多了".contentEquals(((TextView) end.findViewById(R.id.textView)).getText());
        });
        assertEquals(8, list.getCount());

        // One more comment on the newest status. After the pull, paging restarts and must reach 9
        // rows.
        apiPost("/comments/create.json", "id", "4600000000000030", "comment", "又一条评论");
        pullDown(list);
        waitUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return list.getCount() == 9;
        });
    }

    /**
     * Always returns true, so it can sit inside a waitUntil condition.
     */
    private static boolean idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return true;
    }
}
