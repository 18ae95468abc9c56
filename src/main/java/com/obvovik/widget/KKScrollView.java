/*
 * A ScrollView that takes over touches from its children only while the gesture stays mostly
 * vertical. Once a scroll step is more horizontal than vertical, canScroll latches false, and only
 * ACTION_UP clears it again.
 */
package com.obvovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class KKScrollView extends ScrollView {
    private GestureDetector mGestureDetector = new GestureDetector(new KKScrollDetector());
    View.OnTouchListener mGestureListener;

    /**
     * Shared by the detector and onInterceptTouchEvent for the length of one gesture.
     */
    private boolean canScroll=true;

    class KKScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
        	
        	// Once false, the flag is not re-evaluated until it is reset, so later vertical steps
        	// cannot re-enable interception.
        	if(canScroll){
	            if (Math.abs(distanceY) >= Math.abs(distanceX) ) {
	            	canScroll=true;
	            } else {
	            	canScroll=false;
	            }
        	}
        	
            return canScroll;
        }
    }


	@Override
	public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		// Only finger lift clears the latch here; ACTION_CANCEL does not.
		if(ev.getAction()==MotionEvent.ACTION_UP){
        	canScroll=true;
        }
		// Both must agree to intercept. Through the non-short-circuit &, the detector is fed
		// every event, including those ScrollView itself would not intercept.
		return super.onInterceptTouchEvent(ev) & mGestureDetector.onTouchEvent(ev);
	}

	public KKScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
}
