/*
 * Custom view that reveals a drawable as a clockwise pie slice starting at the top, reaching the
 * full circle after 360 steps. start launches a background thread that raises angle by one degree
 * about every 5 ms and asks for a redraw each time, so a full sweep takes at least about 1.8
 * seconds. onDraw clips the drawable to the current slice.
 */
package com.obvovik.xiaoyulian.ui.user.about;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;

public class ArcView extends View implements Runnable{
	private Drawable drawable;
	private Paint paint;
	private Path path;
	private RectF rectF;
	/**
	 * Sweep in degrees from 0 to 360, written by the animation thread and read in onDraw.
	 */
	private int angle = 0;
	/**
	 * Keeps start from launching a second thread while one runs; the thread clears it on reaching
	 * 360.
	 */
	private boolean isRun = false;
	
	public ArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ArcView(Context context) {
		super(context);
		init();
	}
	
	private void  init(){
		drawable = getResources().getDrawable(R.drawable.bg_bule);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Opaque near-white paint, used only by the fallback arc.
		paint.setARGB(0xff, 0xff, 0xff, 0xfa);
		rectF = new RectF();
		path = new Path();
	}
	
	public void start(){
		if(!isRun){
			angle = 0;
			isRun = true;
			new Thread(this).start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try{
			// Reveal the drawable as a pie slice that grows with angle
			canvas.save();
			path.reset();
			rectF.set(0, 0,ScreenUtility.dip2px(getContext(), 240),ScreenUtility.dip2px(getContext(), 240));
			// The arc starts at -90 degrees (the top) and sweeps clockwise by angle. Joining it to
			// the centre closes a slice, e.g. angle 90 reveals the top-right quarter.
			path.addArc(rectF, -90, angle);
			path.lineTo(rectF.centerX(), rectF.centerY());
			path.close();
			canvas.clipPath(path);
			// Bounds are inset by one pixel inside the 240 dp square.
			drawable.setBounds(1, 1, ScreenUtility.dip2px(getContext(), 240)-1,ScreenUtility.dip2px(getContext(), 240)-1);
			drawable.draw(canvas);
			canvas.restore();
		}catch(Exception e){
			// Fallback when clipping fails: cover the unrevealed part with an arc
			drawable.setBounds(1, 1, ScreenUtility.dip2px(getContext(), 240)-1,ScreenUtility.dip2px(getContext(), 240)-1);
			drawable.draw(canvas);
			rectF.set(0, 0,ScreenUtility.dip2px(getContext(), 240),ScreenUtility.dip2px(getContext(), 240));
			// Covers the remaining 360 - angle degrees starting at angle - 90, e.g. at 90 it
			// paints the three quarters from the right edge round to the top.
			canvas.drawArc(rectF, angle-90, (360 - angle), true, paint);
		}
	}

	@Override
	public void run() {
		while (isRun) {
			try {Thread.sleep(5);}catch (Exception e) {}
			angle++;
			// Stops after the step that reaches 360 but still posts that final redraw.
			if (angle >= 360) 
				isRun = false;
			
			// postInvalidate is used because this loop runs off the UI thread.
			postInvalidate();
		}
	}
	
}
