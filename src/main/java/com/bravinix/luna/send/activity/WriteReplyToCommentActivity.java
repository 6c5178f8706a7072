package com.bravinix.luna.send.activity;

import com.bravinix.luna.activity.BaseActivity;

// PLACEHOLDER (issue C)
public class WriteReplyToCommentActivity extends BaseActivity {
}
