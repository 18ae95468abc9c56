/*
 * Draws a menu panel near the top-right of the view. The panel is a background image split by a
 * line into two rows: a WiFi row with a label and a switch image chosen by isOn, and a refresh row
 * with a label and icon. onMeasure stores the width that onDraw uses to place the panel. onDraw
 * also fills rectFbg, which onTouchEvent uses to sort taps, so a release before the first draw
 * finds an empty rectangle and reports cancel. setSwitchOn swaps the switch image; taps reach the
 * listener as CustomViewClickItem codes.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;

public class JpCustomView extends View
{
	private Paint paint;
	private EmbossMaskFilter emboss;
	private int width;
	
	/**
	 * Press position saved on ACTION_DOWN so ACTION_UP can require that the press and the release
	 * land in the same row.
	 */
	private float startX, startY;
	
	/**
	 * Panel bounds, written by onDraw and read by onTouchEvent for hit testing.
	 */
	private RectF rectFbg;
	/**
	 * Reused for both row icons, so after a draw it holds the refresh row's slot.
	 */
	private RectF rectFSwicth;
	
	private boolean isOn;
	
	private onClickCustomViewListener listener;
	
	public JpCustomView(Context context) 
	{
		super(context);
		
		init();
	}
	
	private void init()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(dip2px(18));
		
		rectFbg = new RectF();
		rectFSwicth = new RectF();
		
		initMaskFilter();
	}
	
	private void initMaskFilter()
	{
		emboss = new EmbossMaskFilter(new float[]{0,0,0.7f}, 0.7f, 2, 1.5f);
	}
	
	private int dip2px(float value)
	{
		return ScreenUtility.dip2px(getContext(), value);
	}
	
	/**
	 * Returns the baseline that vertically centres text on pos: ascent is negative, so subtracting
	 * the mean of ascent and descent moves down; for ascent -40 and descent 10, pos becomes pos +
	 * 15.
	 */
	private int getFontCenterY(int pos)
	{
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) (pos - (fm.ascent + fm.descent) / 2.0f);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		// This local shadows the startY field that the touch handling uses.
		int startY = dip2px(80);
		
		// The emboss filter applies only to the background and divider; it is cleared before the
		// text is drawn.
		paint.setMaskFilter(emboss);
		paint.setColor(Color.WHITE);
		// Panel is 180dp wide, ends 20dp from the right edge, and runs from 80dp to 180dp; the
		// divider at centerY gives two 50dp rows.
		rectFbg.set(width - dip2px(200), startY, width - dip2px(20), startY + dip2px(100));
		Drawable drawable = getResources().getDrawable(R.drawable.home_icon_menu_bg);
		drawable = setImageBounds(drawable, rectFbg.centerX(), rectFbg.centerY(), rectFbg.width(), rectFbg.height());
		drawable.draw(canvas);
		paint.setColor(Color.parseColor("#80dbdbdb"));
		canvas.drawLine(rectFbg.left, rectFbg.centerY(), rectFbg.right, rectFbg.centerY(), paint);
		
		paint.setMaskFilter(null);
		paint.setColor(Color.parseColor("#707070"));
		String text = "开启WiFi";
		// Label baselines are centred at one quarter and three quarters of the panel height, the
		// middles of the two rows.
		canvas.drawText(text, rectFbg.left + dip2px(10), getFontCenterY((int) (rectFbg.top + rectFbg.height() / 4.0f)), paint);
		text = "刷新";
		canvas.drawText(text, rectFbg.left + dip2px(10), getFontCenterY((int) (rectFbg.top + rectFbg.height() * 3.0f / 4.0f)), paint);
		
		int center = (int) (rectFbg.top + rectFbg.height() / 4.0f);
		// Icon slot is 20dp tall and ends 10dp inside the panel's right edge; passing width 0 lets
		// setImageBounds derive the width from the image's aspect ratio.
		rectFSwicth.set(rectFbg.right - dip2px(50), center - dip2px(10), rectFbg.right - dip2px(10), center + dip2px(10));
		if(isOn)
		{
			drawable = getResources().getDrawable(R.drawable.home_icon_menu_open);
			drawable = setImageBounds(drawable, rectFSwicth.centerX(), rectFSwicth.centerY(), 0, dip2px(20));
			drawable.draw(canvas);
		}
		else
		{
			drawable = getResources().getDrawable(R.drawable.home_icon_menu_close);
			drawable = setImageBounds(drawable, rectFSwicth.centerX(), rectFSwicth.centerY(), 0, dip2px(20));
			drawable.draw(canvas);
		}
		
		center = (int) (rectFbg.top + rectFbg.height() / 4.0f * 3);
		rectFSwicth.set(rectFbg.right - dip2px(50), center - dip2px(10), rectFbg.right - dip2px(10), center + dip2px(10));
		drawable = getResources().getDrawable(R.drawable.home_icon_menu_refresh);
		drawable = setImageBounds(drawable, rectFSwicth.centerX(), rectFSwicth.centerY(), 0, dip2px(20));
		drawable.draw(canvas);
	}
	
	/**
	 * Centres d on (centerX, centerY). If both sizes are positive they are used as given; if only
	 * one is, the other comes from the intrinsic aspect ratio, e.g. 80x40 intrinsic with height 20
	 * gives width 40; with neither positive the bounds are left unchanged. Returns the same
	 * drawable.
	 */
	private Drawable setImageBounds(Drawable d, float centerX, float centerY, float width, float height)
	{
		if(width > 0 && height > 0)
			d.setBounds((int)(centerX - width / 2.0f), 
					(int)(centerY - height / 2.0f), 
					(int)(centerX + width / 2.0f), 
					(int)(centerY + height / 2.0f));
		else
		{
			float rate = d.getIntrinsicWidth() * 1.0f / d.getIntrinsicHeight();
			if(width > 0)
				d.setBounds((int)(centerX - width / 2.0f), 
					(int)(centerY - (width / rate) / 2.0f), 
					(int)(centerX + width / 2.0f), 
					(int)(centerY + (width / rate) / 2.0f));
			else if(height > 0)
				d.setBounds((int)(centerX - (height * rate) / 2.0f), 
					(int)(centerY - height / 2.0f), 
					(int)(centerX + (height * rate) / 2.0f), 
					(int)(centerY + height / 2.0f));
		}
		return d;
	}
	
	public void setOnClickCustomViewListener(onClickCustomViewListener listener)
	{
		this.listener = listener;
	}
	
	public void setSwitchOn(boolean isOn)
	{
		this.isOn = isOn;
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		switch (event.getAction())
		{
			// DOWN and MOVE return true so the view keeps getting the gesture through to UP.
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				break;
				
			case MotionEvent.ACTION_MOVE:
				break;
				
			case MotionEvent.ACTION_UP:
				// a tap within the upper half toggles the switch, within the lower half refreshes, anything else cancels
				if(rectFbg.contains(event.getX(), event.getY()))
				{
					if(rectFbg.contains(startX, startY))
					{
						// Rows are split at centerY, the divider drawn in onDraw; a press and
						// release in different rows is treated as cancel.
						if(event.getY() < rectFbg.centerY())
						{
							if(startY < rectFbg.centerY())
							{
								if(listener != null)
									listener.onClickOnCustomView(CustomViewClickItem.customView_switch);
							}
							else
							{
								if(listener != null)
									listener.onClickOnCustomView(CustomViewClickItem.customView_cancel);
							}
						}
						else
						{
							if(startY < rectFbg.centerY())
							{
								if(listener != null)
									listener.onClickOnCustomView(CustomViewClickItem.customView_cancel);
							}
							else
							{
								if(listener != null)
									listener.onClickOnCustomView(CustomViewClickItem.customView_refresh);
							}
						}
					}
					else
					{
						if(listener != null)
							listener.onClickOnCustomView(CustomViewClickItem.customView_cancel);
					}
				}
				else
				{
					if(listener != null)
						listener.onClickOnCustomView(CustomViewClickItem.customView_cancel);
				}
				break;
				
			default:
				// Any other action, such as a cancelled gesture, gets the default View handling.
				return super.onTouchEvent(event);
		}
		
		return true;
	}

	/**
	 * Receives one of the CustomViewClickItem codes after each completed tap.
	 */
	public interface onClickCustomViewListener
	{
		void onClickOnCustomView(int index);
	}
	
	/**
	 * Codes passed to onClickOnCustomView.
	 */
	public abstract class CustomViewClickItem
	{
		public static final int customView_switch = 0;
		public static final int customView_refresh = 1;
		public static final int customView_cancel = 2;
	}
}
