/*
 * Draws a WiFi status panel whose content depends on tag. The closed and opening states show an
 * image above a rounded button, the not-found state shows an image over two text lines, and the
 * opened state shows only the background. setTag changes the state; entering opening starts a
 * thread (run) that steps index every 300ms and calls postInvalidate, and index chooses the image
 * drawOpenWifiView draws. isRun is shared between that thread and the UI thread. setTag to another
 * state, detaching, or run itself when the tag is no longer opening clears it, and
 * onAttachedToWindow restarts the animation. Presses on the button are only accepted while closed.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;

public class JpOpenWiFiView extends View implements Runnable
{
	private Paint fontPaint;
	
	private int width, height;
	
	private RectF rectF;
	
	private float startX, startY;
	
	/**
	 * Both are set together by a press inside the button; isTouch also selects the pressed button
	 * colour.
	 */
	private boolean isResponse;
	private boolean isTouch;
	
	private onClickOpenViewListener listener;
	
	/**
	 * One of the WifiItem values; chooses what onDraw renders.
	 */
	private int tag;
	
	/**
	 * 0 picks the closed image, 1 to 3 the opening frames; other values draw nothing.
	 */
	private int index;
	
	/**
	 * Direction of frame stepping in run; false counts up.
	 */
	private boolean isReverse;
	private boolean isRun;
	
	public JpOpenWiFiView(Context context)
	{
		super(context);
		
		init();
	}
	
	public JpOpenWiFiView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}
	
	private void init()
	{
		fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		rectF = new RectF();
		
		index = 0;
		
		tag = 0;
	}
	
	private int dip2px(float value)
	{
		return ScreenUtility.dip2px(getContext(), value);
	}
	
	private int sp2px(float value)
	{
		return ScreenUtility.sp2px(getContext(), value);
	}
	
	private int getFontCenterY(int pos)
	{
		Paint.FontMetrics fm = fontPaint.getFontMetrics();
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
		canvas.drawColor(Color.parseColor("#f7f7f7"));
		
		switch(tag)
		{
			case WifiItem.wifi_closed:
				drawOpenWifiView(canvas, WifiItem.wifi_closed);
				break;
				
			case WifiItem.wifi_opening:
				drawOpenWifiView(canvas, WifiItem.wifi_opening);
				break;
				
			case WifiItem.wifi_opened:
				break;
				
			case WifiItem.wifi_not_find:
				drawNotFindView(canvas);
				break;
				
			default:
				break;
		}
	}
	
	private void drawOpenWifiView(Canvas canvas, int tag)
	{
		int resId = -1;
		
		if(index == 0)
			resId = R.drawable.home_wifi_closed;
		else if(index == 1)
			resId = R.drawable.home_wifi_open3;
		else if(index == 2)
			resId = R.drawable.home_wifi_open2;
		else if(index == 3)
			resId = R.drawable.home_wifi_open1;
		
		int buttom = dip2px(40);
		
		if(resId != -1)
		{
			Drawable drawable = getResources().getDrawable(resId);
			int drawWidth = dip2px(130);
			int drawHeight = (int)(drawWidth * 1.0f * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
			// Image is 130dp wide with height from its aspect ratio. The image, a 40dp gap and a
			// 40dp button form one block centred vertically. For height 800 and drawHeight 100,
			// the block is 180, so the image spans 310 to 410 and the button 450 to 490.
			drawable.setBounds(width / 2 - drawWidth / 2, height / 2 - (drawHeight + buttom + buttom) / 2, width / 2 + drawWidth / 2, height / 2 - (drawHeight + buttom + buttom) / 2 + drawHeight);
			
			drawable.draw(canvas);

			if(tag == WifiItem.wifi_closed || tag == WifiItem.wifi_opening)
			{
				// Closed state: darker green while pressed, lighter green otherwise; opening
				// state: grey.
				if(tag == WifiItem.wifi_closed)
				{
					if(isTouch)
						fontPaint.setColor(Color.parseColor("#6ca200"));
					else
						fontPaint.setColor(Color.parseColor("#90d657"));
				}
				else
					fontPaint.setColor(Color.parseColor("#dddddd"));
				
				// Button spans the width less 30dp per side. The corner radius is half its height,
				// which rounds its ends fully. rectF is also the hit area for onTouchEvent.
				rectF.set(dip2px(30), height / 2 + (drawHeight + buttom + buttom) / 2 - buttom, width - dip2px(30), height / 2 + (drawHeight + buttom + buttom) / 2);
				canvas.drawRoundRect(rectF, buttom / 2, buttom / 2, fontPaint);
				
				String text;
				if(tag == WifiItem.wifi_closed)
					text = "开启WiFi";
				else
					text = "正在开启WiFi";
				
				fontPaint.setColor(Color.WHITE);
				fontPaint.setTextSize(sp2px(18.0f));
				
				canvas.drawText(text, width / 2 - fontPaint.measureText(text) / 2.0f, getFontCenterY((int) (rectF.centerY())), fontPaint);
			}
		}
	}
	
	private void drawNotFindView(Canvas canvas)
	{
		int textSize = sp2px(18.0f);
		
		int buttom = dip2px(20);
		
		Drawable drawable = getResources().getDrawable(R.drawable.home_wifi_notfind);
		int drawWidth = dip2px(160);
		int drawHeight = (int)(drawWidth * 1.0f * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
		// Block is image, 20dp gap, text line, 20dp gap, text line, centred vertically; each line
		// counts as textSize pixels tall.
		drawable.setBounds(width / 2 - drawWidth / 2, height / 2 - (drawHeight + textSize + buttom + buttom + textSize) / 2, width / 2 + drawWidth / 2, height / 2 - (drawHeight + textSize + buttom + buttom + textSize) / 2 + drawHeight);
		
		drawable.draw(canvas);
		
		fontPaint.setTextSize(textSize);
		fontPaint.setColor(Color.parseColor("#444444"));
		String text = "你的气场太强，暂时收不到WiFi";
		// First line is centred half a line below the gap under the image; the second sits one
		// line plus one gap lower.
		canvas.drawText(text, width / 2 - fontPaint.measureText(text) / 2.0f, getFontCenterY(height / 2 - (drawHeight + textSize + buttom + buttom + textSize) / 2 + drawHeight + buttom + textSize / 2), fontPaint);
		
		text = "换个位置试试吧？";
		canvas.drawText(text, width / 2 - fontPaint.measureText(text) / 2.0f, getFontCenterY(height / 2 - (drawHeight + textSize + buttom + buttom + textSize) / 2 + drawHeight + buttom + textSize + buttom + textSize / 2), fontPaint);
	}
	
	@Override
	public void run()
	{
		while(isRun)
		{
			try
			{
				if(tag == WifiItem.wifi_opening)
				{
					Thread.sleep(300);
					// Rechecked because setTag may change the state during the sleep.
					if(tag != WifiItem.wifi_opening)
						continue;
					// Starting from setTag's index 1, forward, the sequence runs 1, 2, 3, 2, 1, 2,
					// 3. The flip happens after passing 2 in each direction, so only the three
					// opening frames are used.
					if(isReverse)
					{
						index--;
						if(index < 2)
							isReverse = !isReverse;
					}
					else
					{
						index++;
						if(index > 2)
							isReverse = !isReverse;
					}
					postInvalidate();
				}
				else
				{
					// Clearing isRun on exit lets a later setTag(wifi_opening) start a new thread.
					isRun = false;
					break;
				}
			}
			catch(Exception e)
			{
				// keep animating while still running
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				// Only the closed state accepts presses, and only inside the button rectangle from
				// the last draw; anything else declines the gesture.
				if(tag == WifiItem.wifi_closed)
				{
					if(rectF.contains(startX, startY))
					{
						isResponse = true;
						isTouch = true;
						invalidate();
						return true;
					}
				}
				return false;
				
			case MotionEvent.ACTION_MOVE:
				if(isResponse)
				{
					if(isTouch)
					{
						// Dragging off the button drops the press and redraws the normal colour.
						if(!rectF.contains(event.getX(), event.getY()))
						{
							isResponse = false;
							isTouch = false;
							invalidate();
							return false;
						}
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if(isResponse)
				{
					if(isTouch)
					{
						isTouch = false;
						invalidate();
						
						// The state is rechecked because it may have changed while the button was
						// held.
						if(tag == WifiItem.wifi_closed)
						{
							if(listener != null)
								listener.onClickOpenView(OpenViewClickItem.openView_button);
						}
					}
					isResponse = false;
				}
				break;
				
			default:
				break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Opening resets to frame 1 counting up and starts a thread only if none is marked running.
	 * Other states show the closed image and clear isRun, which ends the thread at its next check.
	 * postInvalidate allows calls from any thread.
	 */
	public void setTag(int tag)
	{
		this.tag = tag;
		switch(tag)
		{
			case WifiItem.wifi_opening:
				index = 1;
				isReverse = false;
				
				if(!isRun)
				{
					isRun = true;
					new Thread(this).start();
				}
				break;
				
			default:
				index = 0;
				isRun = false;
				break;
		}
		postInvalidate();
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Restarts the animation that detaching stopped, beginning again at frame 1.
		if(tag == WifiItem.wifi_opening)
			setTag(tag);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// The thread stops at its next loop check after this clears isRun.
		isRun = false;
		super.onDetachedFromWindow();
	}
	
	public void setOnClickOpenViewListener(onClickOpenViewListener listener)
	{
		this.listener = listener;
	}
	
	public interface onClickOpenViewListener
	{
		void onClickOpenView(int index);
	}
	
	/**
	 * Codes passed to onClickOpenView.
	 */
	public abstract class OpenViewClickItem
	{
		public static final int openView_menu = 0;
		public static final int openView_button = 1;
	}
	
	/**
	 * State values accepted by setTag and compared against tag.
	 */
	public abstract class WifiItem
	{
		public static final int wifi_closed = 0;
		public static final int wifi_opening = 1;
		public static final int wifi_opened = 2;
		public static final int wifi_not_find = 3;
	}
}
