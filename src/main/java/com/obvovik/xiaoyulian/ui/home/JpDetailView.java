/*
 * Draws a circle with a right-pointing chevron and handles touches itself. The circle is shaded
 * while pressed, and a click is reported through the view's own listener interface when the finger
 * lifts inside. isTouch is the only press state: DOWN sets it, moving outside or CANCEL clears it,
 * and UP fires the click only if it is still set.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvovik.util.ScreenUtility;

/**
 * WiFi列表行的详情按钮: 圆圈中的右箭头, 按下时填充底色, 点击回调onClickListener
 */
public class JpDetailView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private boolean isTouch;
	private onClickListener listener;

	public JpDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// onDraw also subtracts the stroke width from the radius, so the outline stays inside the
		// view's bounds.
		paint.setStrokeWidth(ScreenUtility.dip2px(context, 1.5f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// For a 40x40 view with a 3 px stroke, cx and cy are 20, r is 17, and the chevron's
		// half-height d is about 5.7.
		float r = Math.min(cx, cy) - paint.getStrokeWidth();
		if (isTouch) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#dbdbdb"));
			canvas.drawCircle(cx, cy, r, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#35cdfe"));
		canvas.drawCircle(cx, cy, r, paint);
		float d = r / 3;
		path.reset();
		// From upper left to a point at centre height on the right, then back to lower left,
		// giving a chevron half as wide as it is tall.
		path.moveTo(cx - d / 2, cy - d);
		path.lineTo(cx + d / 2, cy);
		path.lineTo(cx - d / 2, cy + d);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouch = true;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding off the view cancels the press, so the following UP fires nothing.
			if (isTouch && (event.getX() < 0 || event.getY() < 0 || event.getX() > getWidth() || event.getY() > getHeight())) {
				isTouch = false;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isTouch) {
				performClick();
			}
			isTouch = false;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			isTouch = false;
			invalidate();
			break;
		}
		// Returning true for every action keeps this view receiving the rest of a gesture after
		// DOWN.
		return true;
	}

	@Override
	public boolean performClick() {
		// The custom listener runs first, then super.performClick runs any standard
		// OnClickListener as well.
		if (listener != null) {
			listener.onClick(this);
		}
		return super.performClick();
	}

	public void setOnClickLisetener(onClickListener listener) {
		this.listener = listener;
	}

	public interface onClickListener {
		public void onClick(View v);
	}
}
