/*
 * Draws a two-state switch and toggles it on a tap. onMeasure stores width and height, which
 * onDraw and onTouchEvent both use. onTouchEvent keeps isTouch true while the finger stays inside
 * the view. On release performClick flips isOn, redraws and calls the listener.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 开关: 圆角底槽 + 白色圆形滑块, 点击切换并回调onSwitch
 */
public class JpSwitchView extends JpView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rectF = new RectF();

	private boolean isOn;
	private boolean isTouch;

	private int onColor = 0xff35cdfe;
	private int offColor = 0xffdbdbdb;

	private int width;
	private int height;

	private onClickJpSwitchViewLisenter listener;

	public JpSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sizes that are not EXACTLY fall back to 50dp by 30dp.
		width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(widthMeasureSpec) : dip2px(50);
		height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : dip2px(30);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 底槽
		float r = height / 2f;
		// Half the height is both the corner radius and the knob centre's distance from the end,
		// so the track ends are semicircles; 30px high gives r = 15.
		paint.setColor(isOn ? onColor : offColor);
		rectF.set(0, 0, width, height);
		canvas.drawRoundRect(rectF, r, r, paint);

		// 滑块, 开时在右, 关时在左
		int gap = dip2px(2);
		paint.setColor(isTouch ? 0xfff0f0f0 : 0xffffffff);
		// Knob radius is r minus the 2dp gap; width 100 and height 30 put the centre at x 85 when
		// on and x 15 when off.
		canvas.drawCircle(isOn ? width - r : r, r, r - gap, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the whole view; it is set again here because onDraw reuses rectF.
		rectF.set(0, 0, width, height);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isTouch = true;
				postInvalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving out of the view cancels the tap: isTouch goes false, so ACTION_UP does
				// not toggle.
				if (!rectF.contains(event.getX(), event.getY())) {
					isTouch = false;
					postInvalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isTouch) performClick();
				isTouch = false;
				postInvalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				isTouch = false;
				postInvalidate();
				break;
		}

		// Every event is consumed, so MOVE and UP keep arriving after DOWN.
		return true;
	}

	@Override
	public boolean performClick() {
		isOn = !isOn;
		postInvalidate();
		if (listener != null) listener.onSwitch(this, isOn);
		// super.performClick also runs any OnClickListener, after the toggle and onSwitch.
		return super.performClick();
	}

	/**
	 * Sets the state without calling the listener.
	 */
	public void setIsOn(boolean on) {
		if (isOn != on) {
			isOn = on;
			postInvalidate();
		}
	}

	public void setOnClickJpSwitchViewLisenter(onClickJpSwitchViewLisenter l) {
		listener = l;
	}

	public interface onClickJpSwitchViewLisenter {

		void onSwitch(JpSwitchView switchView, boolean isOn);

	}

}
