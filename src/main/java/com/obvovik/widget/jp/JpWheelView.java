/*
 * Spinning prize wheel: a wheel bitmap rotated by spinAngle, with an unrotated pointer and start
 * button drawn over its centre. Touching the button area while idle calls the listener's
 * wheelViewStart. startTurn launches a thread that raises spinAngle and posts redraws, and
 * setStopAngle gives the angle to stop at. After the chosen number of full turns, the thread eases
 * onto that angle, stops and calls wheelViewStop. setViewSize must run before touches or drawing,
 * since the hit area and centring depend on it.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obvovik.xiaoyulian.R;

public class JpWheelView extends ImageView implements Runnable {
	private onClickJpWheelViewListener listener;

	public static interface onClickJpWheelViewListener {

		void wheelViewStart();

		void wheelViewStop();

	}

	private Bitmap mHourBitmap;
	private Bitmap mPointerBitmap;
	private Bitmap mGoBitmap;
	private Bitmap mWheelBitmap;
	private Matrix matx;
	private Matrix pointerMatrix;
	private Matrix goMatrix;

	private Paint localPaint;
	// 当前转过的角度
	private volatile float spinAngle = 0;
	/**
	 * Target angle within one turn. While it is 0, the thread keeps spinning past the minimum
	 * turns and waits for a non-zero value.
	 */
	private volatile float stopAngle = 0;
	/**
	 * Volatile because the UI thread and the animation thread both read and write it.
	 */
	private volatile boolean isTurning = false;
	private Rect goRect;
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Full turns to make before the thread starts looking for the stop angle.
	 */
	private int turnnumber = 6;

	private boolean isSuccess = false;

	public JpWheelView(Context context) {
		super(context);
		matx = new Matrix();
		pointerMatrix = new Matrix();
		goMatrix = new Matrix();
		localPaint = new Paint();
		init();
	}

	public JpWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matx = new Matrix();
		pointerMatrix = new Matrix();
		goMatrix = new Matrix();
		localPaint = new Paint();
		init();
	}

	public JpWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		matx = new Matrix();
		pointerMatrix = new Matrix();
		goMatrix = new Matrix();
		localPaint = new Paint();
		init();
	}

	/**
	 * Loads the default wheel, pointer and button bitmaps; the default wheel is drawn until
	 * setBitmap supplies another.
	 */
	public void init() {
		mHourBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.promote_lottery_wheel);
		mPointerBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.promote_lottery_pointer);
		mGoBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.promote_lottery_go);
		localPaint.setAntiAlias(true);
		localPaint.setFilterBitmap(true);
	}

	/**
	 * The hit area is as wide as the button and twice its height, centred on the view.
	 */
	public void setViewSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		goRect = new Rect(mWidth / 2 - mGoBitmap.getWidth() / 2, mHeight / 2
				- mGoBitmap.getHeight(), mWidth / 2 + mGoBitmap.getWidth() / 2,
				mHeight / 2 + mGoBitmap.getHeight());
	}

	public void setOnClickJpWheelViewListener(
			onClickJpWheelViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置轮盘图片
	 * 
	 * @param bitmap
	 *            图片
	 */
	public void setBitmap(Bitmap bitmap) {
		// Scales the bitmap to a (mWidth - 100) square, so setViewSize must come first: width 600
		// and a 400x300 image give scales 1.25 and about 1.67, making it 500x500. isSuccess
		// switches onDraw to this bitmap.
		isSuccess = true;
		Matrix matrix = new Matrix();
		matrix.postScale((mWidth - 100) / (float) bitmap.getWidth(), (mWidth - 100)
				/ (float) bitmap.getHeight());
		mWheelBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		postInvalidate();
		invalidate();
	}

	public boolean getIsTurning() {
		return isTurning;
	}

	/**
	 * 启动Turn动画
	 */
	public void startTurn() {
		// Clearing stopAngle here means setStopAngle must be called after startTurn, or the target
		// is lost.
		spinAngle = 0;
		stopAngle = 0;
		// 转动圈数
		turnnumber = (int) (Math.random() * 10) % 4 + 4;// 最短转4圈，最长转7圈
		isTurning = true;
		new Thread(this).start();
	}

	public void stopTurn() {
		isTurning = false;
	}

	/**
	 * 设置指针停放 角度
	 * 
	 * @param _stopAngle
	 */
	public void setStopAngle(float _stopAngle) {
		this.stopAngle = _stopAngle;
	}

	/**
	 * 开始当前转过多少角度
	 * 
	 * @param _spinAngle
	 */
	public void setSpinAngle(float _spinAngle) {
		this.spinAngle = _spinAngle;
	}

	@Override
	public void run() {
		try {
			while (isTurning) {
				// First phase: 15 degrees every 50 ms. Five turns are 1800 degrees, which is 120
				// ticks or about 6 s.
				if (spinAngle < turnnumber * 360) {
					spinAngle = spinAngle + 15;
					postInvalidate();
					Thread.sleep(50);
				} else {
					// Within 16 degrees of the target, each 80 ms tick adds half the gap until it
					// is under 2 degrees, then the angle snaps to the target. Example: at 330 with
					// target 340, the angle goes 335, 337.5, 338.75, then 340.
					int tempAngel = (int) spinAngle;
					int k = tempAngel / 360;
					float angle = spinAngle - k * 360;
					if (stopAngle != 0
							&& Math.abs(angle - stopAngle) <= 16) {
						if (Math.abs(angle - stopAngle) >= 2) {
							spinAngle = (float) (spinAngle + Math.abs(angle
									- stopAngle) / 2.0);
							postInvalidate();
							Thread.sleep(80);
						} else {
							spinAngle = k * 360 + stopAngle;
							postInvalidate();
							Thread.sleep(80);
							isTurning = false;
							// The stop callback runs on the animation thread, not the UI thread,
							// and needs a listener to be set.
							listener.wheelViewStop();
						}
					} else {
						// Outside the 16-degree window, or with no target yet, spinning continues
						// at full speed.
						spinAngle = spinAngle + 15;
						postInvalidate();
						Thread.sleep(50);
					}
				}
				Log.d("", "spinAngle-----------" + spinAngle);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);

		// Translating to centre and then pre-rotating rotates the bitmap about its own middle
		// before placing it.
		matx.reset();
		paramCanvas.drawColor(Color.TRANSPARENT);
		if (isSuccess) {
			matx.setTranslate(mWidth / 2 - mWheelBitmap.getWidth() / 2,
					mHeight / 2 - mWheelBitmap.getHeight() / 2);
			matx.preRotate(spinAngle, mWheelBitmap.getWidth() / 2,
					mWheelBitmap.getHeight() / 2);
			paramCanvas.drawBitmap(mWheelBitmap, matx, localPaint);
		} else {
			matx.setTranslate(mWidth / 2 - mHourBitmap.getWidth() / 2, mHeight
					/ 2 - mHourBitmap.getHeight() / 2);
			matx.preRotate(spinAngle, mHourBitmap.getWidth() / 2,
					mHourBitmap.getHeight() / 2);
			paramCanvas.drawBitmap(mHourBitmap, matx, localPaint);
		}

		// The pointer and button are centred and never rotated.
		pointerMatrix.setTranslate(mWidth / 2 - mPointerBitmap.getWidth() / 2,
				mHeight / 2 - mPointerBitmap.getHeight() / 2);
		paramCanvas.drawBitmap(mPointerBitmap, pointerMatrix, localPaint);

		goMatrix.setTranslate(mWidth / 2 - mGoBitmap.getWidth() / 2, mHeight
				/ 2 - mGoBitmap.getHeight() / 2);
		paramCanvas.drawBitmap(mGoBitmap, goMatrix, localPaint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit test checks the goRect bounds. Touching while idle only notifies the listener,
		// and the spin starts when startTurn is called.
		if (goRect.centerX() - goRect.width() / 2.0 <= event.getX()
				&& goRect.centerX() + goRect.width() / 2.0 >= event.getX()
				&& goRect.centerY() - goRect.height() / 2.0 <= event.getY()
				&& goRect.centerY() + goRect.height() / 2.0 >= event.getY()) {
			if (!isTurning) {
				listener.wheelViewStart();
			}
		}
		return super.onTouchEvent(event);
	}
}
