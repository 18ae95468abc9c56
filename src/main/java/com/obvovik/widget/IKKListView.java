package com.obvovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class IKKListView extends ListView {
    private GestureDetector mGestureDetector = new GestureDetector(new KKScrollDetector());
    View.OnTouchListener mGestureListener;

    private boolean canScroll=true;

    /**
     * Once a gesture moves more sideways than up or down, canScroll stays false until ACTION_UP or ACTION_CANCEL,
     * so the rest of that gesture is left to children.
     */
    class KKScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
        	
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
		// Reset at finger lift or cancel so the next gesture starts out eligible for interception.
		if(ev.getAction()==MotionEvent.ACTION_UP || ev.getAction()==MotionEvent.ACTION_CANCEL){
        	canScroll=true;
        }
		// This intercepts only when ListView would and the gesture is mostly vertical. The
		// detector sees every event so its focus points stay current.
		boolean superIntercepts = super.onInterceptTouchEvent(ev);
		boolean vertical = mGestureDetector.onTouchEvent(ev);
		return superIntercepts && vertical;
	}

	public IKKListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IKKListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public IKKListView(Context context) {
		super(context);
		
	}
}
