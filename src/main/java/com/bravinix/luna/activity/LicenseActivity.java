package com.bravinix.luna.activity;

// PLACEHOLDER (issues D, E)
public class LicenseActivity extends BaseActivity {
}
