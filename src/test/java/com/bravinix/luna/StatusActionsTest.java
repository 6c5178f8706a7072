/*
 * Works the long-press menu on timeline rows. It favourites and unfavourites the newest status and
 * expects the server's refusal on a repeat. It opens the comment and repost composers with the
 * status in the intent and copies the status text. On the comments page it deletes a comment
 * twice. Each result is confirmed through the toast text and, where possible, by reading
 * WeiboApiServer state with apiGet.
 */
package com.bravinix.luna;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.bean.MessageBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WeiboApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatusActionsTest extends AppTestCase {
    private static final String NEWEST = "Newest post from luna_tester #Luna# [怒]";
    private static final String NEWEST_ID = "4600000000000030";

    /**
     * Long-presses a row, then clicks a menu item by position. Home cards use 0 and 1 for the
     * composers, 2 to favourite, 3 to unfavourite and 4 to copy. On the comments page, 2 deletes.
     * A reordered menu breaks these tests.
     */
    private static void pick(View row, int item) {
        row.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCardsMenuFavouritesAndUnfavouritesItAndShowsARefusal() throws Exception {
        MainActivity main = startMain();
        View card = rowWithText((ListView) main.findViewById(R.id.home_list), NEWEST);
        pick(card, 2);
        waitForToast("收藏成功!");
        // The change is checked on the server side, not only through the toast.
        assertTrue(apiGet("/favorites.json").contains(NEWEST_ID));

        pick(card, 3);
        waitForToast("取消收藏成功!");
        assertFalse(apiGet("/favorites.json").contains(NEWEST_ID));
        // A second unfavourite of the same status must show the server's own error text as the
        // toast.
        pick(card, 3);
        waitForToast("not your favorite status");
    }

    @Test
    public void aCardsMenuOpensTheComposersAndCopies() throws Exception {
        MainActivity main = startMain();
        View card = rowWithText((ListView) main.findViewById(R.id.home_list), NEWEST);
        String[] screens = {"WriteCommentActivity", "WriteRepostActivity"};
        for (int i = 0; i < 2; i++) {
            pick(card, i);
            // Each pass must start a different composer, and both must carry the token, the status
            // id and the full MessageBean.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals("com.bravinix.luna.send.activity." + screens[i], intent.getComponent().getClassName());
            assertEquals(WeiboApiServer.tokenFor(ACCOUNT), intent.getStringExtra("token"));
            assertEquals(NEWEST_ID, intent.getStringExtra("id"));
            assertEquals(NEWEST, ((MessageBean) intent.getParcelableExtra("msg")).getText());
        }
        pick(card, 4);
        ClipboardManager cm = app().getSystemService(ClipboardManager.class);
        assertEquals(NEWEST, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theCommentsPageDeletesACommentAndShowsTheRefusalOfASecondTry() throws Exception {
        MainActivity main = startMain();
        main.getActionBar().getCustomView().findViewById(R.id.tabthree).performClick();
        View row = rowWithText((ListView) main.findViewById(R.id.reply_list), "This one can go [汗]");
        pick(row, 2);
        waitForToast("删除评论成功! 刷新下看看吧~");
        assertFalse(apiGet("/comments/show.json?id=4600000000000024").contains("This one can go"));

        // A second delete of the same comment must show the server's error text.
        pick(row, 2);
        waitForToast("target comment does not exist");
    }
}
