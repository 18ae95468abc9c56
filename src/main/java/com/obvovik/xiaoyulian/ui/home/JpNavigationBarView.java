/*
 * Draws a title bar: a solid blue fill, centred white title text and a three-bar menu icon at the
 * right edge. It reports taps on the top-right 44dp square to a listener. onMeasure stores width
 * and height for onDraw and for the hit test. A press outside the square is declined, dragging out
 * of the square drops the press, and only a release while the press is still tracked calls the
 * listener.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvovik.util.ScreenUtility;

public class JpNavigationBarView extends View
{
	private Paint paint;
	private int width, height;
	
	private float startX, startY;
	
	private boolean isTouchMenu;
	
	private onClickNavigationBarViewListener listener;
	
	public JpNavigationBarView(Context context)
	{
		super(context);
		
		init();
	}
	
	public JpNavigationBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}
	
	private void init()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(dip2px(18));
	}
	
	private int dip2px(float value)
	{
		return ScreenUtility.dip2px(getContext(), value);
	}
	
	private int getFontCenterY(int pos)
	{
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Baseline that vertically centres text on pos; ascent is negative, so the result lies
		// below pos.
		return (int) (pos - (fm.ascent + fm.descent) / 2.0f);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		canvas.drawColor(Color.parseColor("#35cdfe"));
		
		paint.setColor(Color.WHITE);
		String text = "小娱WiFi";
		canvas.drawText(text, width / 2 - paint.measureText(text) / 2.0f, getFontCenterY(height / 2), paint);
		
		// Three 5dp squares, 5dp from the right edge, with tops at 12, 20 and 28dp, all inside the
		// 44dp touch square.
		for(int i = 0; i < 3; i++)
		{
			paint.setColor(Color.WHITE);
			canvas.drawRect(width - dip2px(22), dip2px(12) + dip2px(8) * i, width - dip2px(17), dip2px(12) + dip2px(8) * i + dip2px(5), paint);
		}
	}
	
	public void setOnClickNavigationBarViewListener(onClickNavigationBarViewListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				// Strict bounds: the square runs from width-44dp to width and from 0 to 44dp.
				// Returning false declines the rest of the gesture.
				if(width - dip2px(44) < startX && startX < width && 0 < startY && startY < dip2px(44))
				{
					isTouchMenu = true;
					return true;
				}
				else
				{
					isTouchMenu = false;
					return false;
				}
				
			case MotionEvent.ACTION_MOVE:
				if(isTouchMenu)
				{
					// Leaving the square clears isTouchMenu so the release will not fire the
					// listener.
					if(width - dip2px(44) >= event.getX() || event.getX() >= width || 0 >= event.getY() || event.getY() >= dip2px(44))
					{
						isTouchMenu = false;
						return false;
					}
				}
				else
					return false;
				return true;
				
			case MotionEvent.ACTION_UP:
				// With no listener, the release falls through to the default View handling.
				if(isTouchMenu && listener != null)
				{
					listener.onClickNavigationBarView();
					return true;
				}
				break;
				
			default:
				break;
		}
		return super.onTouchEvent(event);
	}
	
	public interface onClickNavigationBarViewListener
	{
		void onClickNavigationBarView();
	}
}
