/*
 * Tests the favorites screen opened from the main screen: its rows, detail intents, page-by-page
 * loading and pull-to-refresh. Favorites are added or removed on WeiboApiServer through apiPost
 * before or during a test. The list has one non-status row at each end, so status positions run
 * from 1 to getCount() - 2.
 */
package com.bravinix.luna;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.luna.activity.FavoriteWeiboActivity;
import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.data.RequestManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTestCase {

    private static FavoriteWeiboActivity openFavorites() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.line_three).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(FavoriteWeiboActivity.class, intent).setup().get();
    }

    private static View card(ListView list, int position) {
        // Child views exist only for visible rows, so the first visible position is subtracted to
        // get a child index, and a row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(ListView list, int position) {
        return ((TextView) card(list, position).findViewById(R.id.home_text)).getText().toString();
    }

    @Test
    public void theFavoritesShowAsCardsThatOpenTheirDetail() throws Exception {
        FavoriteWeiboActivity favorites = openFavorites();
        ListView list = (ListView) favorites.findViewById(R.id.home_list);
        waitUntil(() -> list.getChildCount() > 2);
        // The seeded account has one favorite, which makes 3 rows.
        assertEquals(3, list.getCount());
        assertEquals("Sunset photos from the beach [爱你]", text(list, 1));

        card(list, 1).performClick();
        Intent detail = shadowOf(favorites).getNextStartedActivity();
        assertEquals("com.bravinix.luna.weibodetail", detail.getAction());
        assertEquals("4600000000000007", ((MessageBean) detail.getExtras().get("status")).getId());
    }

    @Test
    public void refreshingOnOpenShowsEachFavoriteOnceAndAnEmptyListIsAskedForOnce() throws Exception {
        // With refresh_num "2" and should_refresh true, each of the three favorites must still
        // appear exactly once, for five rows in all.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("refresh_num", "2")
                .putBoolean("should_refresh", true).commit();
        signIn();
        apiPost("/favorites/create.json", "id", "4600000000000008");
        apiPost("/favorites/create.json", "id", "4600000000000009");
        ListView list = (ListView) openFavorites().findViewById(R.id.home_list);
        // The last adapter row is the footer, and the list is scrolled to it each round until it
        // shows the end text.
        View end = list.getAdapter().getView(list.getCount() - 1, null, list);
        waitUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return end.getVisibility() == View.VISIBLE
                    && "没有更多了".contentEquals(((TextView) end.findViewById(R.id.textView)).getText());
        });
        Set<String> ids = new HashSet<String>();
        for (int i = 1; i < list.getCount() - 1; i++) {
            ids.add(((MessageBean) list.getItemAtPosition(i)).getId());
        }
        assertEquals(Set.of("4600000000000007", "4600000000000008", "4600000000000009"), ids);
        assertEquals(5, list.getCount());

        apiPost("/favorites/destroy.json", "id", "4600000000000007");
        apiPost("/favorites/destroy.json", "id", "4600000000000008");
        apiPost("/favorites/destroy.json", "id", "4600000000000009");
        AtomicInteger asked = new AtomicInteger();
        // After every favorite is removed, this counts finished requests to the favorites
        // endpoint. The extra second of idling lets any further request finish before the test
        // checks that exactly one was made.
        RequestManager.mRequestQueue.addRequestFinishedListener(request -> {
            if (request.getUrl().contains("/favorites.json")) {
                asked.incrementAndGet();
            }
        });
        list.setSelection(0);
        pullDown(list);
        waitUntil(() -> list.getCount() == 2);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return true;
        });
        assertEquals(1, asked.get());
    }

    @Test
    public void theFavoritesPageOnScrollAndPullingDownStartsAgainFromPageOne() throws Exception {
        signIn();
        for (long id = 4600000000000008L; id <= 4600000000000030L; id++) {
            apiPost("/favorites/create.json", "id", String.valueOf(id));
        }
        FavoriteWeiboActivity favorites = openFavorites();
        ListView list = (ListView) favorites.findViewById(R.id.home_list);
        // The 23 added favorites (…08 to …30) plus the seeded one make 24 statuses. The first load
        // shows 20 of them in 22 rows, and scrolling to row 21 loads the rest for 26 rows.
        waitUntil(() -> list.getCount() == 22);
        list.setSelection(21);
        waitUntil(() -> list.getCount() == 26);

        // After …001 is favorited, pulling down reloads page one only, so the list returns to 22
        // rows with the new favorite as the first status.
        apiPost("/favorites/create.json", "id", "4600000000000001");
        pullDown(list);
        waitUntil(() -> list.getCount() == 22 && list.getChildCount() > 1
                && text(list, 1).equals("Hello Weibo! 第一条微博 [哈哈]"));
    }
}
