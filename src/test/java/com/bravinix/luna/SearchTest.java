/*
 * Drives the search screen end to end. It opens search from a main-screen view and checks that a
 * blank query leaves the progress bar hidden. A non-blank query must show the bar until two
 * suggestions arrive. Tapping a suggestion must open a profile screen that shows that user's name.
 * Each screen is built by hand from the intent the previous one recorded, because Robolectric
 * records started activities rather than launching them.
 */
package com.bravinix.luna;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bravinix.luna.activity.MainActivity;
import com.bravinix.luna.activity.SearchActivity;
import com.bravinix.luna.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestCase {

    @Test
    public void theDrawersSearchListsSuggestedUsersAndOpensOne() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.line_four).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchView box = (SearchView) search.findViewById(R.id.search);
        View progress = search.findViewById(R.id.have_suggest_progressbar);
        ListView list = (ListView) search.findViewById(android.R.id.list);

        // A query of only spaces must leave the progress bar GONE, unlike the one-letter query
        // below.
        box.setQuery("  ", true);
        assertEquals(View.GONE, progress.getVisibility());

        box.setQuery("A", true);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The query "A" must list exactly two rows, with luna_tester at 0 and Alice at 1. The item
        // click at position 1 relies on this order.
        waitUntil(() -> list.getCount() == 2);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("luna_tester", list.getItemAtPosition(0));
        assertEquals("Alice", list.getItemAtPosition(1));

        shadowOf(list).performItemClick(1);
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertNotNull(app().getPackageManager().resolveActivity(profile, 0));
        UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        TextView name = (TextView) user.findViewById(R.id.user_name);
        waitUntil(() -> "Alice".contentEquals(name.getText()));
    }
}
