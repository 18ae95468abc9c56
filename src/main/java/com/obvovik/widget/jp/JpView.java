/*
 * Base view that gives subclasses two helpers: dp-to-pixel conversion by display density, and a
 * text baseline that centres a paint's glyphs on a given y.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扩展JpView控件单位转换
 * 
 */
public class JpView extends View {

	public JpView(Context context) {
		super(context);
	}

	public JpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * dp单位转换
	 * 
	 * @param dpValue
	 *            dp单位数值
	 * @return int
	 */
	protected int dip2px(float dpValue) {
		final float scale = this.getContext().getResources()
				.getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 文字绘制的起始Y轴计算
	 * 
	 * @param centerY
	 *            原始中点
	 * @param p
	 *            画笔
	 * @return 文字所在Y点
	 */
	protected int FontCY(int centerY, Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		// Ascent is negative, so with ascent -20, descent 5 and centre 50 the baseline is 50 + 7.5
		// = 57.
		return (int) (centerY - (fm.ascent + fm.descent) / 2);
	}
}
