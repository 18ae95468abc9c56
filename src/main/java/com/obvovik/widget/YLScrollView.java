/*
 * ScrollView that intercepts child touch events only when its own logic agrees and the current
 * gesture has not turned sideways. The inner detector compares each scroll step's distances and
 * latches canScroll to false on the first mostly-horizontal step.
 */
package com.obvovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class YLScrollView extends ScrollView {
    private GestureDetector mGestureDetector = new GestureDetector(new IKKScrollDetector());
    View.OnTouchListener mGestureListener;

    /**
     * Latched per gesture; reset to true only on ACTION_UP.
     */
    private boolean canScroll=true;

    class IKKScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
        	
        	if(canScroll){
	            // Ties count as vertical: equal |dx| and |dy| keep interception allowed.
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
		if(ev.getAction()==MotionEvent.ACTION_UP){
        	canScroll=true;
        }
		// This needs both ScrollView and the detector to intercept. Non-short-circuit & lets the
		// detector see every event even when super returns false.
		return super.onInterceptTouchEvent(ev) & mGestureDetector.onTouchEvent(ev);
	}

	public YLScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
}
