/*
 * Builds a linear gradient shader that runs across the measured width or height between two
 * colours set by the caller. Each setter stores its value and requests a layout, so onMeasure runs
 * again and rebuilds the shader with the new colours or direction. onDraw passes straight to the
 * parent's drawing.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * 线性渐变
 * 
 */
public class JpLinearGradient extends JpView {

	private Paint paint;
	private int width;
	private int height;

	public JpLinearGradient(Context context) {
		super(context);
		init();
	}

	public JpLinearGradient(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Vertical is the default, so the gradient runs top to bottom until setOrientation changes
		// it.
		orientation = Orientation.Vertical;
	}

	public abstract class Orientation {
		public static final int Horizontal = 0; 

		public static final int Vertical = 1;
	}

	private LinearGradient gradient;
	private int startColor;
	private int endColor;
	private int orientation;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		gradient = null;
		// Horizontal spans x 0 to the width. Any other value falls through to the vertical span
		// from y 0 to the height. CLAMP repeats the end colours past those points.
		if (orientation == Orientation.Horizontal) {
			gradient = new LinearGradient(0, 0, width, 0, startColor, endColor,
					Shader.TileMode.CLAMP);
		} else {
			gradient = new LinearGradient(0, 0, 0, height, startColor,
					endColor, Shader.TileMode.CLAMP);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Calls requestLayout rather than invalidate so that onMeasure runs again and rebuilds the
	 * shader.
	 */
	public void setStartColor(int color) {
		startColor = color;
		requestLayout();
	}

	public void setEndColor(int color) {
		endColor = color;
		requestLayout();
	}

	public void setOrientation(int o) {
		orientation = o;
		requestLayout();
	}
}
