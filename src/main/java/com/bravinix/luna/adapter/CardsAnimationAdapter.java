/*
 * Wraps another list adapter so that each card, the first time it appears, slides up from half the
 * parent's height while tilting flat. The AnimationAdapter base decides when to run the animators
 * returned here. It takes their duration from the cardAnimTime integer resource.
 */
package com.bravinix.luna.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Cards swing up into place as they first appear.
 */
public class CardsAnimationAdapter extends AnimationAdapter {

    public CardsAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    public void setListView(ListView listView) {
        setAbsListView(listView);
    }

    @Override
    protected long getAnimationDurationMillis() {
        return LunaApplication.getContext().getResources().getInteger(R.integer.cardAnimTime);
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        // Both animators run from their start value to 0, the view's resting state. For example,
        // in an 800-pixel list a card starts 400 pixels lower and tilted 15 degrees about the X
        // axis.
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "translationY", parent.getHeight() / 2, 0),
                ObjectAnimator.ofFloat(view, "rotationX", 15, 0)};
    }
}
