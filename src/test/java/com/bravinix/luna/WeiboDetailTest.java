package com.bravinix.luna;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.activity.WeiboDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class WeiboDetailTest extends AppTestCase {

    private static WeiboDetailActivity open(Intent intent) {
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(WeiboDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aTappedCardShowsItsDetailWithCommentsAndReposts() throws Exception {
        MainActivity main = startMain();
        rowWithText((ListView) main.findViewById(R.id.home_list), "转发微博").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.bravinix.luna.weibodetail", intent.getAction());
        WeiboDetailActivity repost = open(intent);
        ListView list = (ListView) repost.findViewById(R.id.home_list);
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.tweet_text).performClick();

        WeiboDetailActivity detail = open(shadowOf(repost).getNextStartedActivity());
        ListView comments = (ListView) detail.findViewById(R.id.home_list);
        rowWithText(comments, "Wow [酷]");
        TextView change = (TextView) detail.findViewById(R.id.change);
        change.performClick();
        rowWithText(comments, "转发微博");
        change.performClick();
        rowWithText(comments, "Wow [酷]").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        Intent reply = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.bravinix.luna.send.activity.WriteReplyToCommentActivity", reply.getComponent().getClassName());
    }
}
