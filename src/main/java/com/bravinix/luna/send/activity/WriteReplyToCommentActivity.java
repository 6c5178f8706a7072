package com.bravinix.luna.send.activity;

import com.bravinix.luna.R;
import com.bravinix.luna.bean.CommentBean;
import com.bravinix.luna.data.API;
import com.bravinix.luna.send.utils.HttpUtility;
import com.bravinix.luna.send.utils.WeiboException;

import java.util.HashMap;
import java.util.Map;

/**
 * A reply to the comment of extra msg (comments/reply).
 */
public class WriteReplyToCommentActivity extends AbstractWriteActivity {

    @Override
    protected int getMenuId() {
        return R.menu.actionbar_menu_commentnewactivity;
    }

    @Override
    protected void send(String text) throws WeiboException {
        CommentBean msg = getIntent().getParcelableExtra("msg");
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("cid", msg.getId());
        params.put("id", msg.getStatus().getId());
        params.put("comment", text);
        HttpUtility.post(API.COMMENT_REPLY, params);
    }
}
