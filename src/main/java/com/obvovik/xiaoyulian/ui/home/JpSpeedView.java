/*
 * Draws a speed-test gauge with a needle, a row of control buttons and four activity icons, and
 * turns taps on those buttons into click tags for a listener. The caller drives it: startTest()
 * clears the reading, setSpeed(int) maps a rate in K per second to a needle sweep, reading text
 * and highlight count, and stopTest() leaves the test state. onDraw paints the background, dial,
 * buttons and icons in that order, and the two shared Paint objects carry their settings from one
 * step to the next. onTouchEvent rebuilds the button rectangles from the same constants drawButton
 * uses, so hit tests line up with what is drawn.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;

import java.text.DecimalFormat;

public class JpSpeedView extends View
{
	/**
	 * Tags passed to onClickSpeedView: report for the left button of the slow-result pair, start
	 * for any start or retest button, and stop for the cancel button shown during a test.
	 */
	public abstract class SpeedViewClickItem
	{
		public static final int openView_report = 1;
		public static final int openView_start = 2;
		public static final int openView_stop = 3;
	}

	public interface onClickSpeedViewListener
	{
		public void onClickSpeedView(int clickTag);
	}

	private Paint shapePaint;
	private Paint fontPaint;
	private RectF rectF;
	private Rect rect;
	private Path path;

	private DecimalFormat format;

	/**
	 * isFirst stays true until startTest() runs and selects the initial start button; isTest is
	 * true from startTest() until stopTest() and selects the cancel button.
	 */
	private boolean isFirst;
	private boolean isTest;

	private int width;
	private int height;
	private int[] normalIds = new int[] { R.drawable.home_speed_chat_normal, R.drawable.home_speed_internet_normal,
			R.drawable.home_speed_game_normal, R.drawable.home_speed_video_normal };
	private int[] selectIds = new int[] { R.drawable.home_speed_chat_select, R.drawable.home_speed_internet_select,
			R.drawable.home_speed_game_select, R.drawable.home_speed_video_select };
	private String[] values = new String[] { "0K", "200K", "400K", "1M", "2M" };
	/**
	 * Reading text shown above the dial; the string "-1" means no reading exists yet, which hides
	 * the text and the slow-result buttons and makes the single button say start rather than
	 * retest.
	 */
	private String speed;
	/**
	 * Speed band set by calculateAngle, 1 to 4 (0 before any reading); it is the number of icons
	 * drawn highlighted, and a value below 2 brings up the slow-result buttons.
	 */
	private int index;
	/**
	 * Needle sweep in degrees from the dial's start, 0 to 292.5, which is 130 ticks of 2.25
	 * degrees.
	 */
	private float speedAngle;
	/**
	 * Button pressed in the current gesture, one of the SpeedViewClickItem tags, or -1 for none.
	 */
	private int clickTag;
	private onClickSpeedViewListener listener;

	public JpSpeedView(Context context)
	{
		super(context);
		init();
	}

	public JpSpeedView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		index = 0;
		speed = "-1";
		clickTag = -1;
		shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectF = new RectF();
		rect = new Rect();
		path = new Path();
		format = new DecimalFormat("0.00");
		isFirst = true;
	}

	private int dip2px(float dpValue)
	{
		return ScreenUtility.dip2px(getContext(), dpValue);
	}

	/**
	 * Returns the baseline that centres text vertically on startY: ascent is negative and descent
	 * positive, so with ascent -15 and descent 4 the baseline sits 5.5 px below startY.
	 */
	private int getFontCenterY(int startY)
	{
		Paint.FontMetrics fontMetrics = fontPaint.getFontMetrics();
		return (int) (startY - (fontMetrics.ascent + fontMetrics.descent) / 2);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes are kept whatever the measure mode, and every draw step and hit test positions
		// itself from them.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(Color.parseColor("#35cdfe"));
		drawDashboard(canvas);
		drawButton(canvas);
		drawImage(canvas);
	}

	private void drawDashboard(Canvas canvas)
	{
		// 仪表盘
		int centerX = width / 2;
		// The dial centre sits 70dp above the view centre, leaving the lower half for the buttons
		// and icons.
		int centerY = height / 2 - dip2px(70);

		int radius = dip2px(120);
		shapePaint.setStrokeWidth(dip2px(2));
		shapePaint.setColor(Color.WHITE);
		shapePaint.setStyle(Paint.Style.STROKE);
		rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		shapePaint.setColor(Color.parseColor("#b8ff83"));
		// Android arcs start clockwise from three o'clock, so 123.75 degrees is lower left; the
		// green part covers speedAngle and the white remainder completes the 292.5-degree sweep,
		// ending at 56.25 degrees, lower right.
		canvas.drawArc(rectF, 135 - 11.25f, speedAngle, false, shapePaint);
		shapePaint.setColor(Color.WHITE);
		canvas.drawArc(rectF, 135 - 11.25f + speedAngle, 292.5f - speedAngle, false, shapePaint);

		PointF pointF;
		// Ticks use counter-clockwise maths angles: 236.25 is the same lower-left start as the
		// arc, and 131 ticks 2.25 degrees apart end at -56.25.
		float angle = 236.25f;
		float dif = 2.25f;
		int temp = dip2px(5);
		double current;
		for (int i = 0; i <= 130; i++)
		{
			current = angle - i * dif;
			pointF = getPoint(current);
			// A tick is green when it lies inside the swept part, that is when its angle is above
			// the needle's angle.
			if (current > angle - speedAngle)
				shapePaint.setColor(Color.parseColor("#b8ff83"));
			else
				shapePaint.setColor(Color.WHITE);
			// Every fifth tick is a long one reaching 10dp inward from the arc; the others are
			// short marks just inside it.
			if (i % 5 == 0)
			{
				shapePaint.setStrokeWidth(dip2px(2));
				canvas.drawLine(centerX + radius * pointF.x, centerY + radius * pointF.y, centerX + (radius - temp * 2)
						* pointF.x, centerY + (radius - temp * 2) * pointF.y, shapePaint);
			} else
			{
				shapePaint.setStrokeWidth(dip2px(1));
				canvas.drawLine(centerX + (radius - temp + 2) * pointF.x, centerY + (radius - temp + 2) * pointF.y,
						centerX + (radius - temp) * pointF.x, centerY + (radius - temp) * pointF.y, shapePaint);
			}
		}
		// The hub circles keep the colour left by the last tick of the loop.
		shapePaint.setStrokeWidth(dip2px(2));
		radius = dip2px(30);
		canvas.drawCircle(centerX, centerY, radius, shapePaint);
		shapePaint.setStrokeWidth(dip2px(4));
		radius = dip2px(15);
		canvas.drawCircle(centerX, centerY, radius, shapePaint);

		// 内环
		shapePaint.setStrokeCap(Paint.Cap.BUTT);
		shapePaint.setColor(Color.parseColor("#4ad2fe"));
		shapePaint.setStrokeWidth(dip2px(20));
		radius = dip2px(75);
		rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		canvas.drawArc(rectF, 135 - 11.25f, 292.5f, false, shapePaint);

		// 圆环刻度
		radius = dip2px(90);
		// Label positions in ticks, matching the band edges in calculateAngle: 0K at tick 0, 200K
		// at 30, 400K at 65, 1M at 100 and 2M at 130.
		int[] tags = new int[] { 0, 30, 65, 100, 130 };
		fontPaint.setTextSize(dip2px(16));
		fontPaint.setColor(Color.parseColor("#aaeaff"));
		fontPaint.setTextSkewX(-0.25f);
		float posX;
		float posY;
		for (int i = 0; i < values.length; i++)
		{
			pointF = getPoint(angle - tags[i] * dif);
			posX = centerX + pointF.x * radius;
			posY = centerY + pointF.y * radius;
			canvas.drawText(values[i], posX - fontPaint.measureText(values[i]) / 2, getFontCenterY((int) posY),
					fontPaint);
		}
		// Skew is reset so that the button and icon labels drawn later are upright.
		fontPaint.setTextSkewX(0f);
		// 指针
		path.reset();
		// The needle is a filled five-point shape: a tip on the needle angle 15dp inside the arc,
		// and side points 5 degrees either way at 15dp and 40dp from the centre.
		int maxRadius = dip2px(120) - temp * 3;
		int minRadius = dip2px(15);
		int sideRadius = dip2px(40);
		current = angle - speedAngle;
		pointF = getPoint(current);
		PointF side1 = getPoint(current - 5);
		PointF side2 = getPoint(current + 5);
		path.moveTo(centerX + minRadius * side1.x, centerY + minRadius * side1.y);
		path.lineTo(centerX + sideRadius * side1.x, centerY + sideRadius * side1.y);
		path.lineTo(centerX + maxRadius * pointF.x, centerY + maxRadius * pointF.y);
		path.lineTo(centerX + sideRadius * side2.x, centerY + sideRadius * side2.y);
		path.lineTo(centerX + minRadius * side2.x, centerY + minRadius * side2.y);
		path.close();
		shapePaint.setStrokeWidth(dip2px(3));
		shapePaint.setColor(Color.WHITE);
		// FILL stays set on shapePaint afterwards, and drawButton depends on it to draw solid pill
		// buttons.
		shapePaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, shapePaint);

		// 速度
		if (!speed.equals("-1"))
		{
			fontPaint.setTextSize(dip2px(22));
			fontPaint.setColor(Color.WHITE);
			// The reading is centred 140dp above the dial centre, just outside the 120dp arc.
			canvas.drawText(speed, centerX - fontPaint.measureText(speed) / 2, getFontCenterY(centerY - dip2px(140)),
					fontPaint);
			fontPaint.setTextSize(dip2px(16));
		}
	}

	private void drawButton(Canvas canvas)
	{
		shapePaint.setColor(Color.parseColor("#5071767d"));
		fontPaint.setColor(Color.WHITE);
		String text;
		// centerX and centerY are read from the view size before the local width and height below
		// shadow those fields with the button's width and half-height.
		int centerX = width / 2;
		int centerY = height / 2 + dip2px(70);

		int width = dip2px(100);
		// height is the button's half-height and also its corner radius, which gives semicircular
		// ends on a 36dp-tall pill.
		int height = dip2px(18);
		int temp = dip2px(20);

		// Branches are tested in order: before the first test, during a test, after a slow result
		// (band under 2), and otherwise a single start or retest button.
		if (isFirst)
		{
			text = "开始测速";
			rectF.set(centerX - width / 2, centerY - height, centerX + width / 2, centerY + height);
			canvas.drawRoundRect(rectF, height, height, shapePaint);
			canvas.drawText(text, rectF.centerX() - fontPaint.measureText(text) / 2, getFontCenterY((int) rectF.centerY()),
					fontPaint);
		} else if (isTest)
		{
			text = "取消测速";
			rectF.set(centerX - width / 2, centerY - height, centerX + width / 2, centerY + height);
			canvas.drawRoundRect(rectF, height, height, shapePaint);
			canvas.drawText(text, rectF.centerX() - fontPaint.measureText(text) / 2, getFontCenterY((int) rectF.centerY()),
					fontPaint);
		} else if (!speed.equals("-1") && index < 2)
		{
			text = "很慢";
			canvas.drawText(text, centerX - fontPaint.measureText(text) / 2, getFontCenterY(centerY - height - height),
					fontPaint);
			for (int i = 0; i < 2; i++)
			{
				// Two buttons of width w with gap temp are centred as a pair: with centerX 200, w
				// 100 and temp 20 they span 90 to 190 and 210 to 310.
				rectF.set(centerX - (temp + width + width) / 2 + (temp + width) * i, centerY - height, centerX
						- (temp + width + width) / 2 + width + (temp + width) * i, centerY + height);
				canvas.drawRoundRect(rectF, height, height, shapePaint);
				if (i == 0)
					text = "我要报告";
				else
					text = "重新测速";
				canvas.drawText(text, rectF.centerX() - fontPaint.measureText(text) / 2,
						getFontCenterY((int) rectF.centerY()), fontPaint);
			}
		} else
		{
			if (speed.equals("-1"))
				text = "开始测速";
			else
				text = "重新测速";
			rectF.set(centerX - width / 2, centerY - height, centerX + width / 2, centerY + height);
			canvas.drawRoundRect(rectF, height, height, shapePaint);
			canvas.drawText(text, rectF.centerX() - fontPaint.measureText(text) / 2, getFontCenterY((int) rectF.centerY()),
					fontPaint);
		}
	}

	private void drawImage(Canvas canvas)
	{
		int centerX = width / 2;
		int centerY = height / 2 + dip2px(50);

		int space = dip2px(50);

		centerY += space;
		shapePaint.setColor(Color.parseColor("#23b1df"));
		shapePaint.setStrokeWidth(dip2px(1));
		// width here is still the view width, because the local width is declared below; the
		// divider runs 40dp in from each side, 100dp below the view centre.
		canvas.drawLine(dip2px(40), centerY, width - dip2px(40), centerY, shapePaint);
		centerY += dip2px(20);
		int width = dip2px(40);
		int space2 = dip2px(30);
		// Four 40dp icons with 30dp gaps span 250dp, so the row starts 125dp left of centre.
		int left = (int) (centerX - (width * 4 + space2 * 3) / 2.0f);
		String[] lambels = new String[] { "聊天", "上网", "游戏", "视频" };
		Drawable drawable;
		fontPaint.setTextSize(dip2px(16));
		for (int i = 0; i < 4; i++)
		{
			// Icons before index use the selected drawables and green text, so a band-3 reading
			// lights the first three icons.
			if (i < index)
			{
				fontPaint.setColor(Color.parseColor("#b8ff83"));
				drawable = getContext().getResources().getDrawable(selectIds[i]);
			} else
			{
				fontPaint.setColor(Color.parseColor("#23b1df"));
				drawable = getContext().getResources().getDrawable(normalIds[i]);
			}
			rect.set((width + space2) * i + left, centerY, (width + space2) * i + left + width, centerY + width);
			drawable.setBounds(rect);
			drawable.draw(canvas);
			// Label baselines sit 60dp below the icon tops, 20dp under the icons.
			canvas.drawText(lambels[i], rect.centerX() - fontPaint.measureText(lambels[i]) / 2, centerY + space2
					+ space2, fontPaint);
		}
	}

	/**
	 * Returns the unit direction for a maths angle in degrees with y pointing down the screen;
	 * across the dial's range of -56.25 to 236.25 the sign cases give (cos, -sin).
	 */
	private PointF getPoint(double angle)
	{
		double x = angle * Math.PI / 180;
		float x1 = (float) Math.cos(x);
		float y1 = (float) Math.sin(x);
		if (angle < 0)
		{
			x1 = Math.abs(x1);
			y1 = Math.abs(y1);
		} else if (angle < 90)
		{
			x1 = Math.abs(x1);
			y1 = -Math.abs(y1);
		} else if (angle < 180)
		{
			x1 = -Math.abs(x1);
			y1 = -Math.abs(y1);
		} else
		{
			x1 = -Math.abs(x1);
			y1 = Math.abs(y1);
		}
		return new PointF(x1, y1);
	}

	/**
	 * Maps a rate in K per second onto the piecewise dial scale, each band spread linearly over
	 * its own tick span, and sets the band and reading text. For 300, band 2 gives 67.5 +
	 * (100/200) * 35 * 2.25 = 106.875 degrees; for 1500, band 4 gives 225 + (476/1024) * 67.5 ≈
	 * 256.4 degrees and text 1.46M/s.
	 */
	private void calculateAngle(int speed)
	{
		float temp = 2.25f;
		if (speed < 200)
		{
			index = 1;
			speedAngle = ((float) speed / 200) * 30 * temp;
			this.speed = speed + "K/s";
		} else if (speed < 400)
		{
			index = 2;
			speedAngle = 30 * temp + ((float) (speed - 200) / 200) * 35 * temp;
			this.speed = speed + "K/s";
		} else if (speed < 1024)
		{
			index = 3;
			speedAngle = 65 * temp + ((float) (speed - 400) / 624) * 35 * temp;
			// Rates from 1000 to 1023 switch to M/s, so 1000 shows as 0.98M/s.
			if (speed < 1000)
			{
				this.speed = speed + "K/s";
			} else
			{
				this.speed = format.format(speed / 1024.0f) + "M/s";
			}
		} else if (speed < 2048)
		{
			index = 4;
			speedAngle = 100 * temp + ((float) (speed - 1024) / 1024) * 30 * temp;
			this.speed = format.format(speed / 1024.0f) + "M/s";
		} else
		{
			index = 4;
			speedAngle = 130 * temp;
			this.speed = "2M/s";
		}
	}

	// 提供给外界的方法
	public void setOnClickSpeedViewListener(onClickSpeedViewListener listener)
	{
		this.listener = listener;
	}

	public String getSpeed()
	{
		return speed;
	}

	/**
	 * Resets the needle and shows 0K/s; index is left as it was, so the icons keep the previous
	 * band's highlights until setSpeed runs.
	 */
	public void startTest()
	{
		isTest = true;
		isFirst = false;
		speed = "0K/s";
		speedAngle = 0;
		invalidate();
	}

	/**
	 * invalidate must run on the UI thread, so this must be called there too.
	 */
	public void setSpeed(int value)
	{
		calculateAngle(value);
		invalidate();
	}

	/**
	 * The last reading and band stay in place, so the next draw shows either the slow-result pair
	 * or a single retest button.
	 */
	public void stopTest()
	{
		isTest = false;
		invalidate();
	}

	/**
	 * Tracks one press per gesture: DOWN hit-tests the buttons drawButton shows and stores a tag,
	 * MOVE drops the tag once the finger leaves that button, and UP reports a tag still held to
	 * the listener. Returning false on DOWN makes Android stop sending the rest of that gesture to
	 * this view.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		int centerX = width / 2;
		int centerY = height / 2 + dip2px(70);
		int width = dip2px(100);
		int height = dip2px(18);
		int temp = dip2px(20);
		boolean result = false;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (isTest)
			{
				// 取消测速
				rectF.set(centerX - width / 2, centerY - height, centerX + width / 2, centerY + height);
				if (rectF.contains(event.getX(), event.getY()))
				{
					result = true;
					clickTag = SpeedViewClickItem.openView_stop;
				} else
					result = false;
			} else
			{
				// index <= 1 is the same band test as index < 2 in drawButton; before the first
				// test speed is "-1", so the single start button is tested instead.
				if (!speed.equals("-1") && index <= 1)
				{
					for (int i = 0; i < 2; i++)
					{
						rectF.set(centerX - (temp + width + width) / 2 + (temp + width) * i, centerY - height, centerX
								- (temp + width + width) / 2 + width + (temp + width) * i, centerY + height);
						if (rectF.contains(event.getX(), event.getY()))
						{
							result = true;
							if (i == 0)
								clickTag = SpeedViewClickItem.openView_report;
							else
								clickTag = SpeedViewClickItem.openView_start;
							break;
						}
					}
				} else
				{
					rectF.set(centerX - width / 2, centerY - height, centerX + width / 2, centerY + height);
					if (rectF.contains(event.getX(), event.getY()))
					{
						result = true;
						clickTag = SpeedViewClickItem.openView_start;
						break;
					}
				}
			}
			if (!result)
				clickTag = -1;
			break;
		case MotionEvent.ACTION_UP:
			if (clickTag == -1)
			{
				result = false;
				break;
			}
			// The tag is reported only on release, so a press dragged off its button reports
			// nothing.
			if (listener != null)
			{
				listener.onClickSpeedView(clickTag);
			}
			result = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (clickTag == -1)
				result = false;
			else
			{
				if (isTest && clickTag == SpeedViewClickItem.openView_stop)
				{
					rectF.set(centerX - width / 2, centerY - height, centerX + width / 2, centerY + height);
					if (!rectF.contains(event.getX(), event.getY()))
					{
						clickTag = -1;
						result = false;
						break;
					}
				}
				// Each check rebuilds only the rectangle of the button the tag came from: the left
				// one for report, and the right one or the single button for start.
				if (clickTag == SpeedViewClickItem.openView_report && !isTest && index < 2)
				{
					rectF.set(centerX - (temp + width + width) / 2, centerY - height, centerX - (temp + width + width) / 2
							+ width, centerY + height);
					if (!rectF.contains(event.getX(), event.getY()))
					{
						clickTag = -1;
						result = false;
						break;
					}
				}
				if (clickTag == SpeedViewClickItem.openView_start && !isTest)
				{
					if (index < 2)
					{
						rectF.set(centerX - (temp + width + width) / 2 + (temp + width), centerY - height, centerX
								- (temp + width + width) / 2 + width + (temp + width), centerY + height);
						if (!rectF.contains(event.getX(), event.getY()))
						{
							clickTag = -1;
							result = false;
							break;
						}
					} else
					{
						rectF.set(centerX - width / 2, centerY - height, centerX + width / 2, centerY + height);
						if (!rectF.contains(event.getX(), event.getY()))
						{
							clickTag = -1;
							result = false;
							break;
						}
					}
				}
				result = true;
			}
			break;
		default:
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}
}
