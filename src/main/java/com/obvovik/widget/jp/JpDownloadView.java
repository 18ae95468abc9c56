/*
 * Draws a download button whose look follows an integer state: a filled box with a fixed label for
 * the idle, install and open states, and a two-part progress bar for the downloading and paused
 * states. Callers size it with setViewSize, then drive it with setStatus and setPercentage. Each
 * setter stores its value and posts a redraw, and onDraw reads the shared size, state, progress
 * and paint fields to render the current frame.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * 下载控件
 * 
 *    0下载 
 *    |
 *  1下载中
 *    | \
 *    |  2暂停 
 * 	  | /
 *  3安装
 *    |
 *  4打开
 * 
 */
public class JpDownloadView extends View {

	/**
	 * Labels for the idle, paused, install and open states; the downloading state shows a
	 * percentage instead.
	 */
	private String nString = "下载";// 未开始
	private String pString = "暂停";// 下载中
	private String iString = "安装";// 开始安装
	private String oString = "打开";// 安装完成

	/**
	 * Read once in init after the text size is set to 25, so the vertical centring in onDraw fits
	 * only that text size.
	 */
	private Paint.FontMetrics fontMetrics;
	private Paint graphPaint, textPaint;

	private int mWidth;
	private int mHeight;

	/**
	 * Holds one of the Status codes; any other value matches no case, so onDraw draws nothing.
	 */
	private int status = 0;
	/**
	 * Fraction of the width taken by the filled part of the bar, from 0 to 1.
	 */
	private float percentage;
	private RectF rectF, lF, rF;
	private Path path;
	
	/**
	 * When true, the idle, install and open boxes get corners of radius 5, and the bar is clipped
	 * to the same rounded shape.
	 */
	private boolean isFillet =true;//是否是圆角

	public JpDownloadView(Context context) {
		super(context);
		init();
	}

	public JpDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		graphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		graphPaint.setSubpixelText(true);
		textPaint.setTextSize(25.0f);
		fontMetrics = new Paint.FontMetrics();
		fontMetrics = textPaint.getFontMetrics();
		rectF = new RectF();
		lF = new RectF();
		rF = new RectF();
		path = new Path();
		status = Status.normal;
	}

	/**
	 * mWidth and mHeight start at 0, so this must run before anything visible is drawn. It also
	 * resets the progress to half. postInvalidate lets it be called off the UI thread.
	 */
	public void setViewSize(int w, int h) {
		mWidth = w;
		mHeight = h;
		rectF.set(0, 0, mWidth, mHeight);
		percentage = 0.5f;
		postInvalidate();
	}

	/**
	 * 设置百分比
	 * 
	 * @param per
	 *            0 到 1
	 */
	public void setPercentage(float per) {
		percentage = per;
		postInvalidate();
	}

	/**
	 * Integer state codes matched by the switch in onDraw.
	 */
	public abstract class Status {

		public static final int normal = 0;

		public static final int download = 1;

		public static final int pause = 2;

		public static final int install = 3;

		public static final int open = 4;
	}

	public void setStatus(int status) {
		this.status = status;
		postInvalidate();
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Keeps one digit after the point: a fraction of 0.256 is drawn as "25.6%".
	 */
	DecimalFormat df = new DecimalFormat("#0.0");

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (status) {
		case Status.normal:// 未下载
			graphPaint.setColor(Color.parseColor("#58e30d"));
			if(isFillet){
				canvas.drawRoundRect(rectF, 5, 5, graphPaint);
			}else{
				canvas.drawRect(rectF, graphPaint);
			}
			// Text is centred horizontally by its measured width. The baseline works out to
			// mHeight/2 - (ascent + descent)/2; with height 60, ascent -23 and descent 6 it lands
			// at 30 + 8.5 = 38.5.
			textPaint.setColor(Color.WHITE);
			// 垂直居中处理
			canvas.drawText(nString,mWidth / 2 - textPaint.measureText(nString) / 2.0f,mHeight / 2 + fontMetrics.descent / 2.0f - fontMetrics.ascent/ 2.0f - fontMetrics.descent, textPaint);
			break;
		case Status.download:// 下载中
			if(isFillet){
				// Saving before the clip lets the later restore remove it, so the label below is
				// drawn without the rounded clip.
				canvas.save();
				try {
					path.addRoundRect(rectF, 5, 5, Path.Direction.CW);
					canvas.clipPath(path);
				} catch (Exception e) {}
			}
			// The bar splits at mWidth * percentage: with width 200 and 0.3, the filled part
			// covers 0 to 60 and the rest covers 60 to 200.
			lF.set(0, 0, mWidth * percentage, mHeight);
			graphPaint.setColor(Color.parseColor("#21cff4"));
			canvas.drawRect(lF, graphPaint);

			rF.set(mWidth * percentage, 0, mWidth, mHeight);
			graphPaint.setColor(Color.parseColor("#dee4e0"));
			canvas.drawRect(rF, graphPaint);
			// Restore only when a save was made above, keeping save and restore calls paired.
			if(isFillet)
				canvas.restore();
			
			String temp = df.format(percentage * 100) + "%";
			textPaint.setColor(Color.WHITE);
			// 垂直居中处理
			canvas.drawText(temp,mWidth / 2 - textPaint.measureText(temp) / 2.0f,
					mHeight / 2 + fontMetrics.descent / 2.0f - fontMetrics.ascent/ 2.0f - fontMetrics.descent, textPaint);
			break;
		// Paused draws the same bar at the stored fraction, but shows the pause label in dark text
		// instead of the percentage.
		case Status.pause:// 暂停
			if(isFillet){
				canvas.save();
				try {
					path.addRoundRect(rectF, 5, 5, Path.Direction.CW);
					canvas.clipPath(path);
				} catch (Exception e) {}
			}
			lF.set(0, 0, mWidth * percentage, mHeight);
			graphPaint.setColor(Color.parseColor("#21cff4"));
			canvas.drawRect(lF, graphPaint);

			rF.set(mWidth * percentage, 0, mWidth, mHeight);
			graphPaint.setColor(Color.parseColor("#dee4e0"));
			canvas.drawRect(rF, graphPaint);

			if(isFillet)
				canvas.restore();
			 
			textPaint.setColor(Color.parseColor("#151515"));
			canvas.drawText(pString,
					mWidth / 2 - textPaint.measureText(pString) / 2.0f,
					mHeight / 2 + fontMetrics.descent / 2.0f - fontMetrics.ascent
							/ 2.0f - fontMetrics.descent, textPaint);
			break;
		// Install and open share one background colour and differ only in their label.
		case Status.install:// 安装
			graphPaint.setColor(Color.parseColor("#ebeaea"));
			if(isFillet){
				canvas.drawRoundRect(rectF, 5, 5, graphPaint);
			}else{
				canvas.drawRect(rectF, graphPaint);
			}
			textPaint.setColor(Color.parseColor("#151515"));
			canvas.drawText(iString,
					mWidth / 2 - textPaint.measureText(iString) / 2.0f,
					mHeight / 2 + fontMetrics.descent / 2.0f - fontMetrics.ascent
							/ 2.0f - fontMetrics.descent, textPaint);
			break;
		case Status.open:// 打开
			graphPaint.setColor(Color.parseColor("#ebeaea"));
			if(isFillet){
				canvas.drawRoundRect(rectF, 5, 5, graphPaint);
			}else{
				canvas.drawRect(rectF, graphPaint);
			}
			textPaint.setColor(Color.parseColor("#151515"));
			canvas.drawText(oString,
					mWidth / 2 - textPaint.measureText(oString) / 2.0f,
					mHeight / 2 + fontMetrics.descent / 2.0f - fontMetrics.ascent
							/ 2.0f - fontMetrics.descent, textPaint);
			break;
		}
	}

}
