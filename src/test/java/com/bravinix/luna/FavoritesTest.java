package com.bravinix.luna;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.luna.activity.FavoriteWeiboActivity;
import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.bean.MessageBean;

import org.junit.Test;
import org.robolectric.Robolectric;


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
        assertEquals(3, list.getCount());
        assertEquals("Sunset photos from the beach [爱你]", text(list, 1));

        card(list, 1).performClick();
        Intent detail = shadowOf(favorites).getNextStartedActivity();
        assertEquals("com.bravinix.luna.weibodetail", detail.getAction());
        assertEquals("4600000000000007", ((MessageBean) detail.getExtras().get("status")).getId());
    }

    @Test
    public void theFavoritesPageOnScrollAndPullingDownStartsAgainFromPageOne() throws Exception {
        signIn();
        for (long id = 4600000000000008L; id <= 4600000000000030L; id++) {
            apiPost("/favorites/create.json", "id", String.valueOf(id));
        }
        FavoriteWeiboActivity favorites = openFavorites();
        ListView list = (ListView) favorites.findViewById(R.id.home_list);
        waitUntil(() -> list.getCount() == 22);
        list.setSelection(21);
        waitUntil(() -> list.getCount() == 26);

        apiPost("/favorites/create.json", "id", "4600000000000001");
        pullDown(list);
        waitUntil(() -> list.getCount() == 22 && list.getChildCount() > 1
                && text(list, 1).equals("Hello Weibo! 第一条微博 [哈哈]"));
    }
}
