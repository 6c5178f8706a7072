package com.bravinix.luna;

import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.luna.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomeTimelineTest extends AppTestCase {

    @Test
    public void theHomeTimelineShowsAsCards() throws Exception {
        MainActivity main = startMain();
        ListView list = (ListView) main.findViewById(R.id.home_list);
        waitUntil(() -> list.getChildCount() > 1);
        TextView name = (TextView) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.home_name);
        assertEquals("luna_tester", name.getText().toString());
    }
}
