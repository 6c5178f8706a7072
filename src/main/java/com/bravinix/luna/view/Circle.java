/*
 * Draws a ring of small dots that chase each other around a circle, driven by a background thread
 * started in the constructor. Each pass of that thread's loop waits about 30 ms and then advances
 * every visible dot's angle, fast over some angle ranges and slow over others. It reveals the next
 * dot once the one before it is far enough ahead, hides a dot after two full turns, and shows the
 * first dot again when none is left. After each pass it asks for a redraw, and draw paints each
 * visible dot from the shared angle and visibility arrays. stopThread ends the loop.
 */
package com.bravinix.luna.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bravinix.luna.LunaApplication;
import com.bravinix.luna.R;
import com.bravinix.luna.utils.CommonUtility;

public class Circle extends View {
	/**
	 * Milliseconds the update thread sleeps between steps.
	 */
	private final int UPDATE_PROGRESS_INTERVAL = 30;

	/**
	 * Two full turns: a dot is hidden and reset to 0 once its angle reaches this value.
	 */
	private final float DEGREE = 720;
	private final float SLOWRANGE = 108.00001f;
	/**
	 * Angles up to and including this value move at double speed.
	 */
	private final float FASTRANGE = 126;
	/**
	 * Degrees added per step on slow stretches; fast stretches add twice this.
	 */
	private final float SLICE = 5;
	private final float RADIUS = 3;
	private int mColor = 0xffffffff;
	private float mRadius = 0;

	private Paint mPainter = null;

	/**
	 * Per-dot angle in degrees and visibility flag, both indexed 0 to dotNum-1.
	 */
	private float[] degOfDot;
	private int[] visibleDot;
	private int dotNum = 4;	
	private Context mContext;

	public Circle(Context context) {
		this(context, null);
	}

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray paramsArray = context.obtainStyledAttributes(attrs, R.styleable.Circle);

		mColor = paramsArray.getColor(R.styleable.Circle_color, 0xffffffff);
		mRadius = paramsArray.getFloat(R.styleable.Circle_radius, 60.0f);
		dotNum = paramsArray.getInt(R.styleable.Circle_dotNum, 4);

		mPainter = new Paint();
		mPainter.setAntiAlias(true);
		mPainter.setStyle(Paint.Style.FILL);
		mPainter.setColor(mColor);

		// Both arrays must exist before UpdateThread is built on the next lines, because its
		// constructor writes into them.
		degOfDot = new float[dotNum];
		visibleDot = new int[dotNum];

		paramsArray.recycle();
		mThread = new UpdateThread(this);
		mThread.start();
        if(!mThread.isAlive()){
            mThread.notify();
        }
	}

	public Circle(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	
	 public void draw(Canvas canvas) {
        super.draw(canvas);
        
		for(int i = 0; i < dotNum; i++) {
			if(visibleDot[i] != VISIBLE)
				continue;
			else
				drawCircle(canvas, degOfDot[i]);
		}
	}
	
	private void drawCircle(Canvas canvas, float deg)
	{
		// Angle 0 is the top of the circle, and angles increase clockwise; with mRadius 60, angle
		// 0 gives (70, 10) and angle 90 gives (130, 70), where the 10 is an inset from the view's
		// edge.
		float x = (float) (mRadius*(1 + Math.sin(deg/180*Math.PI))) + 10;
		float y = (float) (mRadius*(1 - Math.cos(deg/180*Math.PI))) + 10;
		canvas.drawCircle(x, y, RADIUS, mPainter);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// this is how big we would REALLY like to be...
		int desiredWidth = CommonUtility.convertDimenToPix(LunaApplication.getContext(), 12f);
		int desiredHeight = CommonUtility.convertDimenToPix(LunaApplication.getContext(), 12f);

		// these are the spec values that we are given to work with
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The given size plus 12dp, as far as the parent's measure mode allows.
		setMeasuredDimension(resolveSize(desiredWidth + widthSize, widthMeasureSpec),
				resolveSize(desiredHeight + heightSize, heightMeasureSpec));
	}

	public UpdateThread mThread = null;

 	// cycle thread
 	public class UpdateThread extends Thread{
		private Circle host = null;
		private int mInvisibleCount = 0;
		private float mDegToShowNext = 0;
		private int mIndexToShowNext = 0;
		private long mSleepTime = UPDATE_PROGRESS_INTERVAL;
		public volatile boolean running = true;

		public UpdateThread(Circle _host){
			host = _host;
			// Every dot starts at angle 0 and hidden except the first, so the animation begins
			// with a single dot.
			for(int i = 0; i < dotNum;  i ++){
				degOfDot[i] = 0;
				visibleDot[i] = GONE;
			}
			visibleDot[0] = VISIBLE;
		}

		public void run(){
			while(running == true){

				// initially set for the first showed dot
				if(mDegToShowNext == 0){
					// mDegToShowNext is 0 only before the first pass, so this sets the gap
					// threshold once.
					mDegToShowNext = 24.000002f;
				}

				// Make the next dot visible once the current one has passed mDegToShowNext
				if(mIndexToShowNext < dotNum - 1 && degOfDot[mIndexToShowNext] > mDegToShowNext){
					mIndexToShowNext ++;
					visibleDot[mIndexToShowNext] = VISIBLE;
				}
				try {
					Thread.sleep(mSleepTime);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// increase degree
				for (int i = 0; i < dotNum; i++) {
					if (visibleDot[i] == VISIBLE) {
						// For example, a dot at 120 moves to 130 because it is inside the fast
						// range, then to 135 on the next step on the slow stretch from 126 to 234;
						// 234 to 423 and 531 to 720 are fast again.
						if (degOfDot[i] <= FASTRANGE
								|| degOfDot[i] >= 234.0f && degOfDot[i] < 423.0
								|| degOfDot[i] >= 531.0000076293945 && degOfDot[i] < DEGREE) {
							degOfDot[i] += SLICE*2;// speed up
						}else if (degOfDot[i] < 234.0f && degOfDot[i] > FASTRANGE
								|| degOfDot[i] < 531.0000076293945 && degOfDot[i] >= 423.0) {
							degOfDot[i] += SLICE;// slow down
						}
						if (degOfDot[i] >= DEGREE) {
							visibleDot[i] = GONE;
							degOfDot[i] = 0;
						}
					}
					
				}
				// if all dots are invisible. just make the first visible
				mInvisibleCount = 0;
				for(int i = 0; i < dotNum;  i ++){
					if(visibleDot[i] != VISIBLE){
						mInvisibleCount ++;
					}
				}
				// Every dot is back at 0, so reopening the first one with the index at 0 restarts
				// the staggered reveal.
				if(mInvisibleCount >= dotNum){
					mIndexToShowNext = 0;
					visibleDot[0] = VISIBLE;
				}
				// postInvalidate is used because this runs off the UI thread; it schedules draw
				// there.
				host.postInvalidate();
			}
		}
	}
 	
 	public void stopThread(){
 		// The loop checks this volatile flag once per pass, so the thread ends after its current
 		// step.
 		mThread.running = false;
 	}
}
