/*
 * Settings screen with no logic of its own. The activity_preference layout holds the preference
 * fragment, and BaseActivity supplies registration and swipe-back.
 */
package com.bravinix.luna.activity;

import android.os.Bundle;

import com.bravinix.luna.R;

/**
 * Settings screen; its layout holds PreferenceFragment.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
    }
}
