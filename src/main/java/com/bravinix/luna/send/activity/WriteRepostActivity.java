package com.bravinix.luna.send.activity;

import com.bravinix.luna.activity.BaseActivity;

// PLACEHOLDER (issue C)
public class WriteRepostActivity extends BaseActivity {
}
