/*
 * Draws four bottom-aligned bars of rising height, colouring as many as a 0 to 100 level calls for
 * and leaving the rest grey. Both setters repaint only when the value actually changes.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obvovik.util.ScreenUtility;

/**
 * WiFi信号强度: 四根由低到高的信号柱, 点亮的根数按百分比计算
 */
public class JpSignalView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int level;
	private int selectColor = Color.parseColor("#6a687c");

	public JpSignalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth(), height = getHeight();
		int gap = ScreenUtility.dip2px(getContext(), 2);
		// Three gaps sit between four bars: for a width of 50 px and a 2 px gap, each bar is 11 px
		// wide.
		float barWidth = (width - gap * 3) / 4f;
		// 1-25 lights one bar, 26-50 two, and so on; 0 lights none.
		int lit = level <= 0 ? 0 : (Math.min(level, 100) + 24) / 25;
		for (int i = 0; i < 4; i++) {
			paint.setColor(i < lit ? selectColor : Color.parseColor("#dcdcdc"));
			float left = i * (barWidth + gap);
			// Bar i starts at (3-i)/4 of the height, so the bars are a quarter, a half, three
			// quarters and all of the height.
			canvas.drawRect(left, height * (3 - i) / 4f, left + barWidth, height, paint);
		}
	}

	/** 信号强度百分比 0..100 */
	public void setLevel(int level) {
		if (this.level != level) {
			this.level = level;
			// postInvalidate lets the level be set from a thread other than the UI thread.
			postInvalidate();
		}
	}

	public void setSelectColor(int color) {
		if (selectColor != color) {
			selectColor = color;
			postInvalidate();
		}
	}
}
