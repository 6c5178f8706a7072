package com.bravinix.luna.helper;

import android.support.v4.view.ViewPager;
import android.view.View;

// PLACEHOLDER (issue F)
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
    }
}
