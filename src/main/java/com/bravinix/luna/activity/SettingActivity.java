package com.bravinix.luna.activity;

// PLACEHOLDER (issues D, E)
public class SettingActivity extends BaseActivity {
}
