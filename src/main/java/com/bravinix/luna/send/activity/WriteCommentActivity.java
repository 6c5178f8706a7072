package com.bravinix.luna.send.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.bravinix.luna.R;
import com.bravinix.luna.bean.MessageBean;
import com.bravinix.luna.data.API;
import com.bravinix.luna.send.utils.HttpUtility;
import com.bravinix.luna.send.utils.WeiboException;

import java.util.HashMap;
import java.util.Map;

/**
 * A comment on the status of extras id and msg (comments/create); on a retweet it may also go to
 * the original.
 */
public class WriteCommentActivity extends AbstractWriteActivity {
    private boolean commentOri;

    @Override
    protected int getMenuId() {
        return R.menu.actionbar_menu_commentnewactivity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MessageBean msg = getIntent().getParcelableExtra("msg");
        menu.findItem(R.id.menu_enable_ori_comment).setVisible(msg.getRetweeted_status() != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_enable_ori_comment) {
            commentOri = !commentOri;
            item.setChecked(commentOri);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void send(String text) throws WeiboException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("id", getIntent().getStringExtra("id"));
        params.put("comment", text);
        params.put("comment_ori", commentOri ? "1" : "0");
        HttpUtility.post(API.COMMENT_CREATE, params);
    }
}
