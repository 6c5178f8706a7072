package com.bravinix.luna.send.activity;

import android.view.MenuItem;

import com.bravinix.luna.R;
import com.bravinix.luna.data.API;
import com.bravinix.luna.send.utils.HttpUtility;
import com.bravinix.luna.send.utils.WeiboException;

import java.util.HashMap;
import java.util.Map;

/**
 * A repost of the status of extra id (statuses/repost), optionally also a comment on it; the text
 * may be empty.
 */
public class WriteRepostActivity extends AbstractWriteActivity {
    private boolean comment;

    @Override
    protected int getMenuId() {
        return R.menu.actionbar_menu_repostnewactivity;
    }

    @Override
    protected boolean canBeEmpty() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_enable_comment) {
            comment = !comment;
            item.setChecked(comment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void send(String text) throws WeiboException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("id", getIntent().getStringExtra("id"));
        params.put("status", text);
        params.put("is_comment", comment ? "1" : "0");
        HttpUtility.post(API.REPOST_CREATE, params);
    }
}
