/*
 * Draws the home screen header as a custom Android view and turns taps on it into click codes for
 * a listener. setState picks what onDraw paints: a welcome logo when not connected, a spinning
 * double arc while authenticating, getting an IP or trying the network, or a connected panel with
 * status text, a connect or disconnect pill, a "more" bar and two function tiles. A background
 * thread started by setState advances either the arc angles or, in state_xywifi_internet_link, a
 * once-per-second timer, and calls postInvalidate so drawing stays on the UI thread. onTouchEvent
 * rebuilds the same rectangles the drawing code uses, so a layout change must be made in both
 * places.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obvovik.util.AsyncImageLoader;
import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements Runnable so the view is the body of its own worker thread; countTime and the angles
 * are written by that thread and read by onDraw.
 */
public class JHeaderView extends View implements Runnable {
	private LinearGradient gradient;
	private Paint shapePaint, fontPaint;

	/**
	 * isTouchButton marks a press on the top-right pill, isTouchMore a press on the "more" bar,
	 * and isResponse that the gesture began on an active area; isReverse and isRun steer the
	 * worker loop.
	 */
	private boolean isTouchButton, isTouchMore, isReverse, isRun;
	private boolean isResponse;

	/**
	 * Position of the last ACTION_DOWN, used by ACTION_MOVE to tell which bottom half the gesture
	 * began in.
	 */
	private float startX, startY;

	/**
	 * width and height come from onMeasure and drive every layout and hit-test rectangle.
	 */
	private int state, width, height;
	/**
	 * Seconds shown by the connection timer; setTime seeds it and the worker adds one per pass in
	 * the connected state.
	 */
	private long countTime;
	/**
	 * The thread allowed to run the loop; a thread whose reference has been replaced stops at its
	 * next check.
	 */
	private volatile Thread worker;

	/**
	 * Arc start and sweep in degrees for the loading animation, advanced by run().
	 */
	private float startAngle, sweepAngle;

	/**
	 * Scratch rectangle shared by drawing and touch hit tests; its value only holds right after
	 * each set call.
	 */
	private RectF rectF;
	private onClickHeaderViewListener headerViewListener;
	private Drawable adsImage;
	private String picUrl;
	/**
	 * Opacity from 0 to 255 for the background fade; setState(state_internet_attempt) and
	 * loadImage reset it to 0, and drawView raises it a step per frame.
	 */
	private int alpha;
	private AsyncImageLoader imageLoader;
	private String menber;
	/**
	 * Captions for the security tile, the speed tile and the failure message; setState restores
	 * msg to its default for every state except state_xywifi_internet_failure.
	 */
	private String security = "当前:安全", speed = "测一测", msg = "请重新连接网络";

	public JHeaderView(Context context) {
		super(context);
		init();
	}

	/**
	 * The drawing methods set their own text sizes and colours on this shared paint as they go.
	 */
	private void init() {
		shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fontPaint.setTextSize(sp2px(16));
		rectF = new RectF();
		imageLoader = new AsyncImageLoader();
	}

	/** 根据手机的分辨率从dip的单位转成px(像素) */
	private int dip2px(float dip) {
		return ScreenUtility.dip2px(getContext(), dip);
	}

	private int sp2px(float spValue) {
		return ScreenUtility.sp2px(getContext(), spValue);
	}

	// 获取文本垂直方向支点坐标
	private int getFontCenterY(int centerY) {
		// ascent is negative and descent positive, so subtracting their mean moves the baseline
		// down until the glyphs are centred on centerY; ascent -38 and descent 10 give a baseline
		// 14 pixels below centerY.
		Paint.FontMetrics fontMetrics = fontPaint.getFontMetrics();
		return (int) (centerY - (fontMetrics.ascent + fontMetrics.descent) / 2);
	}

	// 将秒级时间格式化成hh:mm:ss
	private String getTime(long time) {
		Date date = new Date(1000 * time);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTime(date);
		// Hours come from the total seconds, so they keep counting past a day, while minutes and
		// seconds are read in GMT so no local offset shifts them; 3725 gives 01:02:05 and 90000
		// gives 25:00:00.
		int hour = (int) (time / 3600);
		int min = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		return (hour < 10 ? "0" + hour : hour + "") + ":" + (min < 10 ? "0" + min : min + "") + ":"
				+ (second < 10 ? "0" + second : second + "");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stores the spec sizes whatever mode the parent gave.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.parseColor("#35cdfe"));

		// Any state value not listed here leaves only the blue fill.
		switch (state) {
		case StateItem.state_default:
		case StateItem.state_not_link:
			drawNotLinkView(canvas);
			break;
		case StateItem.state_authenticate:
			drawLoadAnimation(canvas, "正在认证...");
			break;
		case StateItem.state_obtain_ip:
			drawLoadAnimation(canvas, "正在获取IP地址...");
			break;
		case StateItem.state_internet_attempt:
			drawLoadAnimation(canvas, "正在尝试连接网络...");
			break;

		case StateItem.state_xywifi_internet_link:
		case StateItem.state_xywifi_internet_failure:
		case StateItem.state_wifi_internet_link:
		case StateItem.state_wifi_internet_failure:
		case StateItem.state_wifi_internet_authenticate:
			drawView(canvas, state);
			break;
		}
	}

	// 未连接WiFi的展示View
	private void drawNotLinkView(Canvas canvas) {
		int doffset = dip2px(10), dw = dip2px(50);
		Drawable drawable = this.getResources().getDrawable(R.drawable.home_icon_logo);
		// A 100dp logo square, centred horizontally and raised 10dp above the middle; the two
		// captions sit 48dp and 20dp above the bottom edge.
		drawable.setBounds(width / 2 - dw, height / 2 - dw - doffset, width / 2 + dw, height / 2 + dw - doffset);
		drawable.draw(canvas);

		String text = "欢迎使用小娱WiFi";
		fontPaint.setTextSize(sp2px(16));
		fontPaint.setColor(Color.parseColor("#ffffff"));
		canvas.drawText(text, width / 2 - fontPaint.measureText(text) / 2, getFontCenterY(height - dip2px(48)),
				fontPaint);

		text = "请在下方选择一个WiFi网络";
		fontPaint.setColor(Color.parseColor("#068fbb"));
		canvas.drawText(text, width / 2 - fontPaint.measureText(text) / 2, getFontCenterY(height - dip2px(20)),
				fontPaint);
	}

	// 绘制加载ip等待或其连接效果
	private void drawLoadAnimation(Canvas canvas, String msg) {
		shapePaint.setColor(Color.WHITE);
		shapePaint.setStyle(Style.STROKE);

		int doffset = dip2px(10), dr = dip2px(36);
		shapePaint.setStrokeWidth(dip2px(11));
		rectF.set(width / 2 - dr, height / 2 - dr - doffset, width / 2 + dr, height / 2 + dr - doffset);
		// Outer ring with a 36dp radius and an 11dp stroke; the inner ring has a 22dp radius, a
		// 5dp stroke and a start 150 degrees ahead, sharing the same sweep.
		canvas.drawArc(rectF, startAngle, sweepAngle, false, shapePaint);

		dr = dip2px(22);
		shapePaint.setStrokeWidth(dip2px(5));
		rectF.set(width / 2 - dr, height / 2 - dr - doffset, width / 2 + dr, height / 2 + dr - doffset);
		canvas.drawArc(rectF, 150 + startAngle, sweepAngle, false, shapePaint);

		fontPaint.setTextSize(sp2px(16));
		fontPaint.setColor(Color.WHITE);
		canvas.drawText(msg, width / 2 - fontPaint.measureText(msg) / 2, getFontCenterY(height - sp2px(40)), fontPaint);
	}

	// 已经连接WiFi的展示View
	private void drawView(Canvas canvas, int state) {
		Drawable drawable;
		// With an ad, the stock background fades out as the ad fades in, 20 per frame: 0, 20, ...
		// 240, then clamped to 255 on the 13th frame. Each frame posts the next redraw until 255,
		// so the fade needs no worker thread.
		if (adsImage != null) {
			drawable = this.getResources().getDrawable(R.drawable.home_mbox_bg);
			drawable.setBounds(0, 0, width, height);
			drawable.setAlpha(255 - alpha);
			drawable.draw(canvas);
			adsImage.setBounds(0, 0, width, height);
			adsImage.setAlpha(alpha);
			adsImage.draw(canvas);
			if (alpha < 255) {
				alpha += 20;
				if (alpha > 255) {
					alpha = 255;
				}
				postInvalidate();
			}
			// home_header_bg is drawn last at full opacity, over whichever background is showing.
			drawable = this.getResources().getDrawable(R.drawable.home_header_bg);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		} else {
			// Without an ad, the stock background alone fades in at 10 per frame, reaching 250
			// after 25 frames and the clamped 255 on the 26th.
			drawable = this.getResources().getDrawable(R.drawable.home_mbox_bg);
			drawable.setBounds(0, 0, width, height);
			drawable.setAlpha(alpha);
			drawable.draw(canvas);
			if (alpha < 255) {
				alpha += 10;
				if (alpha > 255) {
					alpha = 255;
				}
				postInvalidate();
			}
			drawable = this.getResources().getDrawable(R.drawable.home_header_bg);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}

		// 绘制文字
		fontPaint.setTextSize(sp2px(16));
		String text = "";

		int centerY = dip2px(50);
		int startX = dip2px(120);
		int nap = dip2px(5);
		int sf = sp2px(16), ss = sp2px(12);

		int wifiIcId = -1;
		boolean isMenber;

		switch (state) {
		case StateItem.state_xywifi_internet_link:
			isMenber = false;
			if (menber != null && menber.length() > 0) {
				isMenber = true;
			}
			text = "现在可以上网了";
			fontPaint.setColor(Color.WHITE);
			fontPaint.setTextSize(sf);
			// The block is a title row of height sf, an optional member row and a timer row, each
			// ss high, with nap between rows, centred on centerY. With centerY 150, sf 48, ss 36,
			// nap 15 and no member row, the block is 99 high, its top is 150 - 49 = 101, and the
			// title centre is 101 + 24 = 125.
			canvas.drawText(text, startX,
					getFontCenterY(isMenber ? (centerY - (sf + ss + ss + nap + nap) / 2) + sf / 2
							: (centerY - (sf + ss + nap) / 2) + sf / 2),
					fontPaint);
			if (isMenber) {
				fontPaint.setTextSize(ss);
				canvas.drawText(menber, startX, getFontCenterY(centerY - (sf + ss + ss + nap + nap) / 2 + sf + nap + ss / 2),
						fontPaint);
			}

			drawable = this.getResources().getDrawable(R.drawable.home_icon_time);
			// toffset is the top of the timer row, the block bottom minus ss: 150 + 49 - 36 = 163
			// in the example above. tempss is 0, so the clock icon is an ss square and the timer
			// text begins ss + nap to its right.
			int toffset = isMenber ? (centerY + (sf + ss + ss + nap + nap) / 2 - ss) : (centerY + (sf + ss + nap) / 2 - ss),
					tempss = 0;
			drawable.setBounds(startX, toffset - tempss, startX + ss + tempss + tempss, toffset + ss + tempss);
			drawable.draw(canvas);
			text = getTime(countTime);
			fontPaint.setTextSize(ss);
			fontPaint.setColor(Color.parseColor("#ffffff"));
			canvas.drawText(text, startX + ss + nap + tempss + tempss,
					getFontCenterY(isMenber ? (centerY + (sf + ss + ss + nap + nap) / 2) - ss / 2
							: (centerY + (sf + ss + nap) / 2) - ss / 2),
					fontPaint);

			shapePaint.setStyle(Style.STROKE);
			shapePaint.setStrokeWidth(dip2px(1));
			shapePaint.setColor(Color.WHITE);
			int d = dip2px(18);
			// Outlined pill 60dp wide and 36dp tall, 20dp from the right edge; onTouchEvent tests
			// a 44dp-tall box over the same x range, so the touch area reaches 4dp beyond it above
			// and below.
			rectF.set(width - dip2px(80), centerY - d, width - dip2px(20), centerY + d);
			canvas.drawRoundRect(rectF, d, d, shapePaint);

			text = "断开";
			fontPaint.setColor(Color.WHITE);
			canvas.drawText(text, rectF.centerX() - fontPaint.measureText(text) / 2, getFontCenterY(centerY), fontPaint);
			wifiIcId = R.drawable.home_wifi_success;
			break;

		case StateItem.state_xywifi_internet_failure:
			text = "网络已经断开";
			fontPaint.setTextSize(sf);
			fontPaint.setColor(Color.parseColor("#ffea5d"));
			canvas.drawText(text, startX, getFontCenterY(centerY - (sf + ss + nap) / 2 + sf / 2), fontPaint);

			fontPaint.setTextSize(ss);
			fontPaint.setColor(Color.parseColor("#ffea5d"));
			// 消息过长时拆成两行显示
			String temp = msg;
			// Drops trailing characters until the message fits between startX and the pill 80dp
			// from the right edge; the dropped tail goes on a second line about ss + nap lower.
			while (fontPaint.measureText(temp) > width - startX - dip2px(80)) {
				temp = temp.substring(0, temp.length() - 1);
			}
			if (temp.equals(msg)) {
				canvas.drawText(temp, startX, getFontCenterY((sf + ss + nap) / 2 + centerY - ss / 2), fontPaint);
			} else {
				canvas.drawText(temp, startX, getFontCenterY((sf + ss + nap) / 2 + centerY - ss / 2), fontPaint);
				temp = msg.substring(temp.length(), msg.length());
				canvas.drawText(temp, startX, getFontCenterY((sf + ss + nap) / 2 + centerY + ss / 2 + nap), fontPaint);
			}

			d = dip2px(18);
			shapePaint.setStyle(Style.FILL);
			// Filled green pill in the same place as the disconnect outline; a tap on it is
			// reported as clickItem.connect.
			shapePaint.setColor(Color.parseColor("#90d657"));
			rectF.set(width - dip2px(80), centerY - d, width - dip2px(20), centerY + d);
			canvas.drawRoundRect(rectF, d, d, shapePaint);

			text = "连接";
			fontPaint.setTextSize(sf);
			fontPaint.setColor(Color.WHITE);
			canvas.drawText(text, rectF.centerX() - fontPaint.measureText(text) / 2, getFontCenterY(centerY), fontPaint);
			wifiIcId = R.drawable.home_wifi_failure;
			break;

		case StateItem.state_wifi_internet_link:
		case StateItem.state_wifi_internet_failure:
		case StateItem.state_wifi_internet_authenticate:
			// The plain Wi-Fi states show a single line on centerY and no pill; only the failure
			// text is green.
			text = "";
			int color = Color.WHITE;
			if (state == StateItem.state_wifi_internet_failure) {
				text = "此WiFi上不了网";
				color = Color.parseColor("#90d657");
				wifiIcId = R.drawable.home_wifi_failure;
			} else if (state == StateItem.state_wifi_internet_authenticate) {
				text = "需要认证上网";
				wifiIcId = R.drawable.home_wifi_authenticate;
			} else if (state == StateItem.state_wifi_internet_link) {
				text = "现在可以上网了";
				wifiIcId = R.drawable.home_wifi_success;
			}

			if (text != null && text.length() > 0) {
				fontPaint.setTextSize(sp2px(16));
				fontPaint.setColor(color);
				canvas.drawText(text, startX, getFontCenterY(centerY), fontPaint);
			}
			break;
		}

		// wifiIcId stays -1 only when state matches none of the cases above, and then no icon or
		// divider is drawn.
		if (wifiIcId != -1) {
			drawable = this.getResources().getDrawable(wifiIcId);
			drawable.setBounds(dip2px(20), centerY - dip2px(30), dip2px(80), dip2px(30) + centerY);
			drawable.draw(canvas);
			drawable = this.getResources().getDrawable(R.drawable.home_line_wifi);
			drawable.setBounds(dip2px(100), centerY - dip2px(30), dip2px(102), dip2px(30) + centerY);
			drawable.draw(canvas);
		}

		drawMoreButton(canvas);

		drawFunctionView(canvas);
	}

	private void drawMoreButton(Canvas canvas) {
		// A bar 40dp tall, centred 90dp above the bottom and inset 20dp on each side, in
		// translucent grey; onTouchEvent rebuilds this exact rectangle.
		int centerY = height - dip2px(90), d = dip2px(20);
		rectF.set(dip2px(20), centerY - d, width - dip2px(20), centerY + d);
		shapePaint.setStyle(Style.FILL);
		shapePaint.setColor(Color.parseColor("#8071767d"));
		canvas.drawRoundRect(rectF, d, d, shapePaint);
		fontPaint.setTextSize(sp2px(14));
		fontPaint.setColor(Color.WHITE);
		String text = "查看更多...";
		canvas.drawText(text, rectF.centerX() - fontPaint.measureText(text) / 2, getFontCenterY(centerY), fontPaint);
	}

	private void drawFunctionView(Canvas canvas) {
		String[] titles = new String[] { "安全", "网速" };
		int[] icIds = new int[] { R.drawable.home_icon_security1, R.drawable.home_icon_speed1 };
		Drawable icon;
		int centerY = height - dip2px(30), dw, dlength = dip2px(40), nap = dip2px(5), hNap = dip2px(5);
		float length, sf = sp2px(16), ss = sp2px(12), temp;
		fontPaint.setColor(Color.WHITE);

		for (int i = 0; i < titles.length; i++) {
			fontPaint.setTextSize(sf);
			length = fontPaint.measureText(titles[i]);
			fontPaint.setTextSize(ss);
			// The text width is the wider of the title and the status line, so the icon, gap and
			// text stay centred as a group; with a 120px icon, a 15px gap and 130px of text, dw is
			// 265 and the icon starts 132 pixels left of the column centre.
			temp = fontPaint.measureText(i == 0 ? security : speed);
			if (length < temp) {
				length = temp;
			}

			icon = this.getResources().getDrawable(icIds[i]);
			dw = (int) (dlength + nap + length);
			icon.setBounds((i == 0 ? (width / 4) : (width * 3 / 4)) - dw / 2, centerY - dlength / 2,
					(i == 0 ? (width / 4) : (width * 3 / 4)) - dw / 2 + dlength, centerY + dlength / 2);
			icon.draw(canvas);

			fontPaint.setTextSize(sf);
			canvas.drawText(titles[i], (i == 0 ? (width / 4) : (width * 3 / 4)) - dw / 2 + dlength + nap,
					getFontCenterY((int) (centerY - (sf + ss + hNap) / 4)), fontPaint);

			fontPaint.setTextSize(ss);
			canvas.drawText(i == 0 ? security : speed, (i == 0 ? (width / 4) : (width * 3 / 4)) - dw / 2 + dlength + nap,
					getFontCenterY((int) (centerY + (sf + ss + hNap) / 4)), fontPaint);

		}
	}

	@Override
	public void run() {
		// Runs until setState clears isRun or a replacement thread is started; any exception, such
		// as an interrupt during sleep, is caught and the loop goes on.
		while (isRun && worker == Thread.currentThread()) {
			try {
				// In the connected state the loop only ticks the timer, one redraw and one count
				// per second, leaving the angles untouched.
				if (state == StateItem.state_xywifi_internet_link) {
					postInvalidate();
					countTime++;
					Thread.sleep(1000L);
					continue;
				}
				// Growing phase: start and sweep each gain one degree per 4ms tick until the sweep
				// reaches 360, then the shrinking phase begins.
				if (!isReverse) {
					startAngle += 1;
					startAngle %= 360;
					sweepAngle += 1;
					sweepAngle %= 365;
					if (sweepAngle >= 360) {
						isReverse = true;
					}
				} else {
					// Shrinking phase: the start moves twice as fast while the sweep loses one per
					// tick, jumping from 1 to -1 so it never rests at 0; growth resumes once it
					// falls to -6.
					startAngle += 2;
					startAngle %= 360;
					sweepAngle -= 1;
					if (sweepAngle == 0) {
						sweepAngle -= 1;
					}
					if (sweepAngle < -5) {
						isReverse = false;
					}
				}
				postInvalidate();
				Thread.sleep(4L);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// The point is tested against the top-right pill, only in the two states that show it,
		// then the "more" bar, then the 60dp function strip; the first hit sets the flags and
		// claims the gesture.
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			int centerY = dip2px(50), d = dip2px(22);
			rectF.set(width - dip2px(80), centerY - d, width - dip2px(20), centerY + d);
			if (rectF.contains(startX, startY)
					&& (state == StateItem.state_xywifi_internet_failure || state == StateItem.state_xywifi_internet_link)) {
				isResponse = true;
				isTouchButton = true;
				isTouchMore = false;
				invalidate();
				return true;
			} else {
				switch (state) {
				case StateItem.state_wifi_internet_link:
				case StateItem.state_wifi_internet_failure:
				case StateItem.state_wifi_internet_authenticate:
				case StateItem.state_xywifi_internet_link:
				case StateItem.state_xywifi_internet_failure:
					centerY = height - dip2px(90);
					d = dip2px(20);
					rectF.set(dip2px(20), centerY - d, width - dip2px(20), centerY + d);
					if (rectF.contains(startX, startY)) {
						isResponse = true;
						isTouchButton = false;
						isTouchMore = true;
						invalidate();
						return true;
					} else {
						rectF.set(0, height - dip2px(60), width, height);
						if (rectF.contains(startX, startY)) {
							isResponse = true;
							isTouchButton = false;
							isTouchMore = false;
							invalidate();
							return true;
						}
					}
				}
			}
			// A miss clears all flags and returns false, so Android sends the view no further
			// events of this gesture.
			isResponse = false;
			isTouchButton = false;
			isTouchMore = false;
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			// Only a gesture that began on an active area and was not cancelled by ACTION_MOVE can
			// reach the listener.
			if (!isResponse)
				break;

			// If the listener is absent or the state no longer shows the pill, control falls
			// through to the checks below.
			if (isTouchButton) {
				isResponse = false;
				isTouchButton = false;
				invalidate();
				if (headerViewListener != null) {
					if (state == StateItem.state_xywifi_internet_failure) {
						headerViewListener.onClickHeaderView(clickItem.connect);
						return true;
					} else if (state == StateItem.state_xywifi_internet_link) {
						headerViewListener.onClickHeaderView(clickItem.disconnect);
						return true;
					}
				}
			}
			if (isTouchMore) {
				isResponse = false;
				isTouchMore = false;
				invalidate();
				if (headerViewListener != null) {
					headerViewListener.onClickHeaderView(clickItem.ads);
				}
				return true;
			}
			// i = 0 tests the left half and i = 1 the full width, which after the first test
			// leaves only the right half; with width 1080 the boxes span 0 to 540 and 0 to 1080,
			// so a tap at x 800 sends clickItem.speed.
			for (int i = 0; i < 2; i++) {
				rectF.set(0, height - dip2px(60), width / 2 * (i + 1), height);
				if (rectF.contains(event.getX(), event.getY()) && headerViewListener != null) {
					headerViewListener.onClickHeaderView(i == 0 ? clickItem.security : clickItem.speed);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isResponse)
				break;
			// Sliding off the pill or the bar cancels the press, so the later ACTION_UP does
			// nothing.
			centerY = dip2px(50);
			d = dip2px(22);
			rectF.set(width - dip2px(80), centerY - d, width - dip2px(20), centerY + d);
			if (isTouchButton && !rectF.contains(event.getX(), event.getY())) {
				isTouchButton = false;
				isResponse = false;
				invalidate();
				break;
			}
			centerY = height - dip2px(90);
			d = dip2px(20);
			rectF.set(dip2px(20), centerY - d, width - dip2px(20), centerY + d);
			if (isTouchMore && !rectF.contains(event.getX(), event.getY())) {
				isTouchMore = false;
				isResponse = false;
				invalidate();
				break;
			}
			// Leaving the bottom half where the gesture began cancels it and returns false.
			for (int i = 0; i < 2; i++) {
				rectF.set(0, height - dip2px(60), width / 2 * (i + 1), height);
				if (rectF.contains(startX, startY) && !rectF.contains(event.getX(), event.getY())) {
					isResponse = false;
					return false;
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
		return false;
	}

	public void setListener(onClickHeaderViewListener listener) {
		this.headerViewListener = listener;
	}

	/**
	 * Receives one clickItem code per completed tap, on the thread that delivers touch events.
	 */
	public interface onClickHeaderViewListener {
		public void onClickHeaderView(int item);
	}

	public void setState(int state) {
		this.state = state;
		if (state == StateItem.state_internet_attempt) {
			alpha = 0;
		}
		// The worker runs for the three loading states and for state_xywifi_internet_link, where
		// it drives the timer; every other state stops it.
		switch (state) {
		case StateItem.state_authenticate:
		case StateItem.state_obtain_ip:
		case StateItem.state_internet_attempt:
		case StateItem.state_xywifi_internet_link:
			// A thread already running keeps its angles; a new one starts in the shrinking phase
			// from a 350 degree sweep.
			if (!isRun) {
				isReverse = true;
				startAngle = 0;
				sweepAngle = 350;
				isRun = true;
				worker = new Thread(this);
				worker.start();
			}
			break;

		default:
			isRun = false;
			invalidate();
			break;
		}

		// States without a connection clear the ad image, so the next connected panel starts from
		// the stock background.
		switch (state) {
		case StateItem.state_default:
		case StateItem.state_not_link:
		case StateItem.state_authenticate:
		case StateItem.state_obtain_ip:
		case StateItem.state_internet_attempt:
			adsImage = null;
			break;
		}

		if (state != StateItem.state_xywifi_internet_failure) {
			msg = "请重新连接网络";
		}
	}

	public void setTime(long time) {
		// Only stores the value; the redraw comes from the worker's next tick or another
		// invalidate.
		this.countTime = time;
	}

	public void setMenber(String menber) {
		this.menber = menber;
		postInvalidate();
	}

	public void setProxyNode(String proxyNode) {
	}

	public void setMessage(String message) {
		this.msg = message;
		postInvalidate();
	}

	public void setSecurity(Boolean isSecurity) {
		if (isSecurity) {
			security = "当前:安全";
		} else {
			security = "当前:有风险";
		}
		postInvalidate();
	}

	public void setSpeed(String speed) {
		// The value "-1" is ignored, keeping the text already shown.
		if (!speed.equals("-1")) {
			this.speed = speed;
			Log.d("Ablake", "onActivityResult===============" + speed);
			postInvalidate();
		}
	}

	public void setAdsUrl(String url) {
		picUrl = url;
		loadImage();
	}

	private void loadImage() {
		// alpha returns to 0 so the background fades in again. The loader's immediate result is
		// used at once; the callback replaces adsImage only with a non-null image and always
		// requests a redraw.
		alpha = 0;
		if (picUrl != null && picUrl.length() > 0) {
			Drawable cacheImage = imageLoader.loadDrawable(picUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						adsImage = imageDrawable;
					}
					postInvalidate();
				}
			});
			adsImage = cacheImage;
		} else {
			adsImage = null;
		}
		postInvalidate();
	}

	/**
	 * Values passed to setState and switched on by onDraw, onTouchEvent and run: 2 to 4 show the
	 * loading animation, 5 and 6 the panel with the connect or disconnect pill, 7 to 9 the plain
	 * Wi-Fi panel.
	 */
	public abstract class StateItem {
		public final static int state_default = 0;
		public final static int state_not_link = 1;

		public final static int state_authenticate = 2;
		public final static int state_obtain_ip = 3;
		public final static int state_internet_attempt = 4;

		public final static int state_xywifi_internet_link = 5;
		public final static int state_xywifi_internet_failure = 6;
		public final static int state_wifi_internet_link = 7;
		public final static int state_wifi_internet_authenticate = 8;
		public final static int state_wifi_internet_failure = 9;
	}

	/**
	 * Codes sent to onClickHeaderView: connect and disconnect from the top-right pill, ads from
	 * the "more" bar, security and speed from the left and right halves of the bottom strip.
	 */
	public abstract class clickItem {
		public final static int defaults = 0;
		public final static int menu = 1;
		public final static int security = 2;
		public final static int speed = 3;
		public final static int connect = 4;
		public final static int disconnect = 5;
		public final static int ads = 6;
	}

}
