/*
 * Tests the status detail screen. It is opened from home cards and from a repost's embedded
 * original, and can switch between the comment and repost lists. Its options menu is checked for
 * own and others' statuses. It covers deleting with a confirmation, the server's refusal of a
 * delete, comment paging on scroll and refresh on a pull, recreation, and an earlier detail that
 * still refreshes after a later one closes. open checks that the intent resolves to a declared
 * activity before building it. openCard starts the main screen, taps the card with the given text
 * and opens the detail it starts. Server state is set up with apiPost and read back with apiGet.
 */
package com.bravinix.luna;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.activity.WeiboDetailActivity;
import com.bravinix.luna.bean.CommentBean;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.WeiboApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeiboDetailTest extends AppTestCase {
    /**
     * Text and id of a status by the signed-in account; the delete menu is expected to be visible
     * for it.
     */
    private static final String NEWEST = "Newest post from luna_tester #Luna# [怒]";
    private static final String NEWEST_ID = "4600000000000030";
    /**
     * Text and id of a status by another account; the delete item is expected to be hidden for it.
     */
    private static final String OTHERS = "@luna_tester 看这张图 [哈哈]";
    private static final String OTHERS_ID = "4600000000000029";

    private static WeiboDetailActivity open(Intent intent) {
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(WeiboDetailActivity.class, intent).setup().get();
    }

    private static WeiboDetailActivity openCard(String text) throws Exception {
        MainActivity main = startMain();
        rowWithText((ListView) main.findViewById(R.id.home_list), text).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Clicks the delete menu item and waits for the confirmation dialog, which may appear only
     * after queued work has run.
     */
    private static AlertDialog askToDelete(WeiboDetailActivity detail) throws Exception {
        shadowOf(detail).clickMenuItem(R.id.delete);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aTappedCardShowsItsDetailWithCommentsAndReposts() throws Exception {
        MainActivity main = startMain();
        rowWithText((ListView) main.findViewById(R.id.home_list), "转发微博").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Detail screens are reached through this action string.
        assertEquals("com.bravinix.luna.weibodetail", intent.getAction());
        WeiboDetailActivity repost = open(intent);
        // Tapping the text of the embedded original opens a second detail, for the original
        // status.
        rowWithText((ListView) repost.findViewById(R.id.home_list), "转发微博").findViewById(R.id.tweet_text).performClick();

        WeiboDetailActivity detail = open(shadowOf(repost).getNextStartedActivity());
        ListView list = (ListView) detail.findViewById(R.id.home_list);
        rowWithText(list, "全景照片 #旅行# [鼓掌]");
        rowWithText(list, "Wow [酷]");
        TextView change = (TextView) detail.findViewById(R.id.change);
        // change toggles the list: the first click shows reposts, and the second returns to
        // comments.
        change.performClick();
        rowWithText(list, "转发微博");
        change.performClick();
        rowWithText(list, "Wow [酷]").performClick();
        // Item 0 of a comment's dialog opens the reply composer, which carries the token and the
        // whole CommentBean.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent reply = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.bravinix.luna.send.activity.WriteReplyToCommentActivity", reply.getComponent().getClassName());
        assertEquals(WeiboApiServer.tokenFor(ACCOUNT), reply.getStringExtra("token"));
        assertEquals("Wow [酷]", ((CommentBean) reply.getParcelableExtra("msg")).getText());
    }

    @Test
    public void theDetailMenuDeletesAnOwnStatusAfterAsking() throws Exception {
        WeiboDetailActivity detail = openCard(NEWEST);
        // The delete item shows for the account's own status and is hidden for others.
        assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.delete).isVisible());
        AlertDialog ask = askToDelete(detail);
        assertEquals(app().getString(R.string.are_you_sure), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("微博删除成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(apiGet("/statuses/user_timeline.json").contains(NEWEST_ID));
    }

    @Test
    public void aRefusedDeleteShowsTheServersErrorAndKeepsTheScreen() throws Exception {
        WeiboDetailActivity detail = openCard(NEWEST);
        // The status is destroyed on the server first, so the app's delete is refused. The screen
        // must show the server's error text and stay open.
        apiPost("/statuses/destroy.json", "id", NEWEST_ID);
        askToDelete(detail).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "target weibo does not exist".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void theDetailMenuOfAnothersStatusFavouritesRepliesRepostsAndCopies() throws Exception {
        WeiboDetailActivity detail = openCard(OTHERS);
        assertFalse(shadowOf(detail).getOptionsMenu().findItem(R.id.delete).isVisible());
        shadowOf(detail).clickMenuItem(R.id.favorite);
        waitUntil(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(apiGet("/favorites.json").contains(OTHERS_ID));
        shadowOf(detail).clickMenuItem(R.id.unfavorite);
        waitUntil(() -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apiGet("/favorites.json").contains(OTHERS_ID));

        // Reply and repost are paired by index with the composer each must start, and both intents
        // carry the token and the status id.
        int[] items = {R.id.reply, R.id.repost};
        String[] screens = {"WriteCommentActivity", "WriteRepostActivity"};
        for (int i = 0; i < 2; i++) {
            shadowOf(detail).clickMenuItem(items[i]);
            Intent intent = shadowOf(detail).getNextStartedActivity();
            assertEquals("com.bravinix.luna.send.activity." + screens[i], intent.getComponent().getClassName());
            assertEquals(WeiboApiServer.tokenFor(ACCOUNT), intent.getStringExtra("token"));
            assertEquals(OTHERS_ID, intent.getStringExtra("id"));
        }
        shadowOf(detail).clickMenuItem(R.id.copy);
        ClipboardManager cm = app().getSystemService(ClipboardManager.class);
        assertEquals(OTHERS, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theDetailPagesItsCommentsOnScrollAndRefreshesThemOnAPull() throws Exception {
        // With a refresh count of 10, the 11 comments exceed one page, so seeing both c11 and c1
        // needs a second page.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("refresh_num", "10").commit();
        for (int i = 1; i <= 11; i++) {
            apiPost("/comments/create.json", "id", NEWEST_ID, "comment", "c" + i);
        }
        WeiboDetailActivity detail = openCard(NEWEST);
        ListView list = (ListView) detail.findViewById(R.id.home_list);
        rowWithText(list, "c11");
        rowWithText(list, "c1");

        apiPost("/comments/create.json", "id", NEWEST_ID, "comment", "c12");
        list.setSelection(0);
        // Runs pending layout so getHeight returns the list's real height for the drag.
        shadowOf(Looper.getMainLooper()).idle();
        float h = list.getHeight();
        // A drag from y=1 down to the full list height, with the list at its top, acts as a pull.
        // The refresh must then show c12, which was posted after the screen opened.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, h, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, h, 0));
        rowWithText(list, "c12");
    }

    @Test
    public void theDetailPagesAgainAfterAnEndAndPagesRepostsWithoutComments() throws Exception {
        // With a refresh count of 1, every page holds one item, so the two comments and two
        // reposts each take several pages.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("refresh_num", "1").commit();
        signIn();
        String both = idOf(apiPost("/statuses/update.json", "status", "有评论也有转发"));
        String reposted = idOf(apiPost("/statuses/update.json", "status", "只有转发"));
        for (int i = 1; i <= 2; i++) {
            apiPost("/comments/create.json", "id", both, "comment", "评论" + i);
            apiPost("/statuses/repost.json", "id", both, "status", "转发" + i);
            apiPost("/statuses/repost.json", "id", reposted, "status", "再转" + i);
        }
        MainActivity main = startMain();
        ListView home = (ListView) main.findViewById(R.id.home_list);
        rowWithText(home, "有评论也有转发").performClick();
        WeiboDetailActivity detail = open(shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) detail.findViewById(R.id.home_list);
        rowWithText(list, "评论1");
        // Keeps scrolling until the footer is removed, which marks the end of the comments.
        waitUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return list.getFooterViewsCount() == 0;
        });
        // Scrolls past the end three more times. The switch to reposts below must still work after
        // that.
        for (int i = 0; i < 3; i++) {
            list.setSelection(list.getCount() - 1);
            waitUntil(() -> true);
        }
        detail.findViewById(R.id.change).performClick();
        rowWithText(list, "转发1");

        // This status has reposts but no comments, and switching to reposts must still list them.
        rowWithText(home, "只有转发").performClick();
        detail = open(shadowOf(main).getNextStartedActivity());
        ListView reposts = (ListView) detail.findViewById(R.id.home_list);
        detail.findViewById(R.id.change).performClick();
        rowWithText(reposts, "再转1");
    }

    @Test
    public void aRecreatedDetailShowsItsStatusAgain() throws Exception {
        MainActivity main = startMain();
        rowWithText((ListView) main.findViewById(R.id.home_list), OTHERS).performClick();
        WeiboDetailActivity detail = Robolectric.buildActivity(WeiboDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        rowWithText((ListView) detail.findViewById(R.id.home_list), OTHERS);
    }

    private static String idOf(String status) {
        // Reads the idstr field from the status JSON that apiPost returns.
        return JsonParser.parseString(status).getAsJsonObject().get("idstr").getAsString();
    }

    @Test
    public void theRetweetedPartsDetailActsOnTheOriginal() throws Exception {
        WeiboDetailActivity repost = openCard("转发微博");
        rowWithText((ListView) repost.findViewById(R.id.home_list), "转发微博").findViewById(R.id.tweet_text).performClick();
        WeiboDetailActivity original = open(shadowOf(repost).getNextStartedActivity());
        shadowOf(original).clickMenuItem(R.id.favorite);
        waitUntil(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite must land on the original's id, not on the repost's.
        assertTrue(apiGet("/favorites.json").contains("4600000000000009"));
    }

    @Test
    public void anEarlierDetailStillRefreshesAfterALaterOneWasOpened() throws Exception {
        WeiboDetailActivity repost = openCard("转发微博");
        ListView list = (ListView) repost.findViewById(R.id.home_list);
        rowWithText(list, "转发微博").findViewById(R.id.tweet_text).performClick();
        WeiboDetailActivity original = open(shadowOf(repost).getNextStartedActivity());
        rowWithText((ListView) original.findViewById(R.id.home_list), "全景照片 #旅行# [鼓掌]");
        original.onBackPressed();
        // The test takes ptr_content becoming GONE as the sign that the earlier screen's refresh
        // has finished after the later one closed.
        waitUntil(() -> repost.findViewById(R.id.ptr_content).getVisibility() == View.GONE);

        // A new comment that the pull on the earlier repost detail must fetch and list.
        apiPost("/comments/create.json", "id", "4600000000000011", "comment", "后来的评论");
        pullDown(list);
        waitUntil(() -> repost.findViewById(R.id.ptr_content).getVisibility() == View.GONE);
        rowWithText(list, "后来的评论");
    }
}
