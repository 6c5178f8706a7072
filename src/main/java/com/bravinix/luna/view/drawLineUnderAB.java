/*
 * Sizes and slides an indicator line under a row of three tabs. The constructor measures the first
 * tab at its natural width, adds a margin on each side to get the line width, and pins the line to
 * the bottom of the layout. One tab step is that width plus a divider, so tabs 0, 1 and 2 sit at
 * offsets 0, one step and two steps. moveAnimation animates the line's horizontal translation
 * between two of these offsets with an overshoot.
 */
package com.bravinix.luna.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.utils.CommonUtility;

/**
 * about how to draw and control line under actionbar
 *
 */
public class drawLineUnderAB {
	private ImageView mLine;
	private int pic_width;
	private int tab_width;
	private int move_width;
	private Resources mResources;
	private Context mApplicationContext;
	private ObjectAnimator mAnimator;
	private RelativeLayout mTab;
	
	/**
	 * The layout passed in must contain both the line and the first tab, since every tab offset is
	 * derived from the first tab's width.
	 */
	public drawLineUnderAB(RelativeLayout mView,FragmentActivity mActivity){
		mResources = mActivity.getResources();
		mApplicationContext = LunaApplication.getContext();
		mLine = (ImageView)mView.findViewById(R.id.actionbarline);
		mTab = (RelativeLayout)mView.findViewById(R.id.tabone);
		tab_width = measureTabWidth(mTab,mActivity);
		// For example, a 100 px tab with a 2 px divider gives a step of 102 px, so the third tab
		// is 204 px from the start.
		move_width = tab_width+CommonUtility.convertDimenToPix(mApplicationContext, mResources.getInteger(R.integer.divider_width));
		// The height is taken from the integer resource as raw pixels, without the dp conversion
		// used for the margins and divider.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tab_width,mResources.getInteger(R.integer.line_height));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLine.setLayoutParams(lp);
	}
	
	private int measureTabWidth(RelativeLayout tab,FragmentActivity mActivity) {
		// UNSPECIFIED specs let the tab report its content width without any limit from its
		// parent.
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tab.measure(w,h);
		pic_width = tab.getMeasuredWidth();
		// The margin is doubled to cover both sides before conversion to pixels.
		return pic_width +CommonUtility.convertDimenToPix(mApplicationContext, mResources.getInteger(R.integer.ab_margin)*2);
   } 
	
	 public void moveAnimation(int from, int to){
		    // Tabs are numbered 0 to 2, and each animation starts from the offset of the from tab.
		    // The line already rests under the tab that is selected again.
		    if (from == to) {
		    	return;
		    }
		    if (from == 0 && to == 1 ){
		    	mAnimator = ObjectAnimator.ofFloat(mLine, "translationX",0,move_width);
		    }else if(from ==0 && to == 2 ){
		    	mAnimator = ObjectAnimator.ofFloat(mLine, "translationX",0,move_width*2);
		    }else if(from ==1 && to == 2){
		    	mAnimator = ObjectAnimator.ofFloat(mLine, "translationX",move_width,move_width*2);
		    }else if(from ==1 && to == 0){
		    	mAnimator = ObjectAnimator.ofFloat(mLine, "translationX",move_width,0);
		    }else if(from ==2 && to == 1){
		    	mAnimator = ObjectAnimator.ofFloat(mLine, "translationX",move_width*2,move_width);
		    }else if (from ==2&&to==0){
		    	mAnimator = ObjectAnimator.ofFloat(mLine, "translationX",move_width*2,0);
		    }
		    // The overshoot makes the line pass its target slightly before settling back onto it.
		    mAnimator.setInterpolator(new OvershootInterpolator());
		    mAnimator.setDuration(mResources.getInteger(R.integer.line_animation_time));
		    
		    mAnimator.start();
	 }
}
