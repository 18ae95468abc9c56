/*
 * Image carousel that shows one image at a time, with its neighbours placed on either side, an
 * index bar along the bottom, and a text prompt when the list is empty. Three drawables are
 * fetched through AsyncImageLoader for the current index and the ones before and after it, and
 * setRectValue lays out their rectangles around a horizontal offset. A touch drag moves that
 * offset. On release, a background thread started by start moves the offset by step toward the
 * swipe until a full width is crossed, then shifts the index, reloads the three images and stops.
 * A short or mostly vertical release counts as a tap and goes to the listener.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obvovik.util.AsyncImageLoader;
import com.obvovik.xiaoyulian.R;

import java.util.ArrayList;
import java.util.List;

public class JpSlideShowView extends View implements Runnable,
		AsyncImageLoader.ImageCallback {
	public static interface onClickJpSlideShowViewListener {
		void onClick();
	}

	private onClickJpSlideShowViewListener lisenter;

	Context mContext = null;
	private Drawable lImage;
	private Drawable Image;
	private Drawable rImage;
	private Drawable defaultImage;

	private Paint paint = null;
	/**
	 * Loop flag for the animation thread: start launches a thread only while it is false, and run
	 * exits once it turns false.
	 */
	private boolean isRun = false;

	// 默认显示第几个图片
	private int tag = 0; // 默认0

	/**
	 * Press and release coordinates. During animation, TouchUpX moves by step on each tick and is
	 * compared with TouchDownX to find the direction and the end of the slide.
	 */
	private float TouchDownX;
	private float TouchDownY;
	private float TouchUpX;
	private float TouchUpY;

	/**
	 * The width comes from the display in init, not from layout. The height defaults to 300 and
	 * can be changed with setHeight.
	 */
	private int mWidth; 
	private int mHeight = 300; 
	private float step = 5.0f;

	private List<String> picUrls = new ArrayList<String>();

	private Rect rectl = new Rect();
	private Rect rect = new Rect();
	private Rect rectr = new Rect();

	private AsyncImageLoader imageLoader = null;

	public JpSlideShowView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public JpSlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		WindowManager wm = (WindowManager) mContext.getSystemService("window");
		mWidth = wm.getDefaultDisplay().getWidth();
		imageLoader = new AsyncImageLoader();
		defaultImage = getResources().getDrawable(R.drawable.ic_launcher);
		createImages();
		// The thread starts at once, but run returns on its first check while the list is still
		// empty.
		start();
	}

	public void setOnClickJpSlideShowViewListener(
			onClickJpSlideShowViewListener lisenter) {
		this.lisenter = lisenter;
	}

	/**
	 * 设置图片列表
	 * 
	 * @param picUrls
	 *            图片列表
	 */
	public void setData(List<String> picUrls) {
		// An out-of-range index is reset to 0 for the new list. An empty list is stored without a
		// redraw.
		this.picUrls = picUrls;
		if (this.picUrls.size() > 0) {
			if (tag >= this.picUrls.size())
				tag = 0;
			createImages();
			invalidate();
		}
	}

	/**
	 * 设置默认显示第几个图片
	 * 
	 * @param _tag
	 */
	public void setIndex(int _tag) {
		// Only stores the index, with no range check; it takes effect the next time createImages
		// runs.
		tag = _tag;
	}

	/**
	 * 创建左、中、右三个图片数据
	 */
	private void createImages() {
		if (picUrls.size() > 0) {
			Image = imageLoader.loadDrawable(picUrls.get(tag), this);
			// Neighbours wrap around: with 5 images and tag 0, the right image is index 1 and the
			// left is index 4; with tag 4, the right is index 0.
			int k = (tag + 1) % picUrls.size();
			rImage = imageLoader.loadDrawable(picUrls.get(k), this);

			k = (tag - 1 < 0) ? picUrls.size() - 1 : tag - 1;
			lImage = imageLoader.loadDrawable(picUrls.get(k), this);

			setRectValue(0);
		}
	}

	/**
	 * Finished loads do not change any of the three drawables here.
	 */
	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	}

	/**
	 * 设置位置,left,center,right图片区域
	 * 
	 * @param origin
	 *            center 区域的左边值。
	 */
	private void setRectValue(int origin) {
		// Left, centre and right slots start at origin - mWidth, origin and origin + mWidth, each
		// one view width wide. The height keeps the image's aspect ratio and is centred
		// vertically: width 1080 and a 540x270 image give h 540. Without a drawable, the slot
		// takes the full height.
		int h;
		if (lImage != null) {
			h = mWidth * lImage.getIntrinsicHeight() / lImage.getIntrinsicWidth();
			rectl.set(origin - mWidth, mHeight / 2 - h / 2, origin,
					mHeight / 2 + h / 2);
		} else
			rectl.set(origin - mWidth, 0, origin, mHeight);

		if (Image != null) {
			h = mWidth * Image.getIntrinsicHeight() / Image.getIntrinsicWidth();
			rect.set(origin, mHeight / 2 - h / 2, mWidth + origin, mHeight / 2
					+ h / 2);
		} else
			rect.set(origin, 0, mWidth + origin, mHeight);

		if (rImage != null) {
			h = mWidth * rImage.getIntrinsicHeight() / rImage.getIntrinsicWidth();
			rectr.set(mWidth + origin, mHeight / 2 - h / 2, mWidth + origin
					+ mWidth, mHeight / 2 + h / 2);
		} else
			rectr.set(mWidth + origin, 0, mWidth + origin + mWidth, mHeight);

	}

	/**
	 * 开始滚动图片
	 */
	public void start() {
		// The guard keeps only one animation thread running at a time.
		if (!isRun) {
			isRun = true;
			new Thread(this).start();
		}
	}

	/**
	 * 停止滚动图片
	 */
	public void stop() {
		isRun = false;
	}

	/**
	 * 设置滚动速度
	 * 
	 * @param step
	 */
	public void setMoveStep(float step) {
		if (step > 0)
			this.step = step;
	}

	/**
	 * Sets the height.
	 */
	public void setHeight(int height) {
		if (height > 0)
			mHeight = height;
	}

	/**
	 * 动画运行，向左滚动
	 */
	private void SlideToLeft() {
		// The release point moves left by step on each tick. Once it is a full width past the
		// press point (press 500, width 1080: below -580), the index advances with wraparound,
		// images reload and the loop ends.
		TouchUpX = TouchUpX - step;

		if (TouchUpX < TouchDownX - mWidth) {
			setRectValue(-mWidth);
			postInvalidate();
			tag++;
			tag = tag % picUrls.size();
			createImages();
			isRun = false;
		} else {
			int x = (int) (TouchUpX - TouchDownX);
			setRectValue(x);
			postInvalidate();
		}
	}

	/**
	 * 动画运行，向右滚动
	 */
	private void SlideToRight() {
		// Mirror of SlideToLeft: it finishes a width to the right, and the index steps back,
		// wrapping to the last image.
		TouchUpX = TouchUpX + step;

		if (TouchUpX > TouchDownX + mWidth) {
			setRectValue(mWidth);
			postInvalidate();
			tag--;
			if (tag < 0)
				tag = picUrls.size() - 1;
			createImages();
			isRun = false;
		} else {
			int x = (int) (TouchUpX - TouchDownX);
			setRectValue(x);
			postInvalidate();
		}
	}

	/**
	 * 绘制轮播图片及索引条
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.parseColor("#f0f0f0"));
		// Draw image
		if (picUrls.size() <= 0) {
			String nullString = "没有获取到数据，点击重试";
			paint.setTextSize(30);
			canvas.drawText(nullString, mWidth / 2 - paint.measureText(nullString)
					/ 2.0f, mHeight / 2 + 10, paint);
		} else {

			drawImage(Image, canvas, rect);
			drawImage(rImage, canvas, rectr);
			drawImage(lImage, canvas, rectl);

			// draw index line
			int NewsNum = picUrls.size();
			// Marks are 22 wide at a 30 pitch, so the bar spans N*30 - 8 and is centred. With 5
			// images it is 142 wide, from mWidth/2 - 71, drawn between mHeight - 15 and mHeight -
			// 10. The mark at tag is highlighted.
			float betweenspace = 30;
			float indexSize = NewsNum * betweenspace - 8;
			float startX = mWidth / 2 - indexSize / 2;
			float startY = mHeight - 10;
			for (int i = 0; i < NewsNum; i++) {
				if (i == tag){
					paint.setColor(Color.rgb(0xff, 0x44, 0));
				}
				else{
					paint.setColor(Color.rgb(255, 255, 255));
				}
				canvas.drawRect(startX + i * betweenspace, startY - 5, startX
						+ i * betweenspace + 22, startY, paint);
			}

		}
	}

	/**
	 * 绘制区域图片
	 * 
	 * @param drawable
	 * @param canvas
	 * @param _rect
	 */
	private void drawImage(Drawable drawable, Canvas canvas, Rect _rect) {
		// Without a drawable, an 80x80 placeholder is centred in the slot's horizontal middle.
		if (drawable != null) {
			drawable.setBounds(_rect);
			drawable.draw(canvas);
		} else {
			Rect r = new Rect(_rect.left + mWidth / 2 - 40, mHeight / 2 - 40,
					_rect.left + mWidth / 2 + 40, mHeight / 2 + 40);
			defaultImage.setBounds(r);
			defaultImage.draw(canvas);
		}
	}

	@Override
	public void run() {
		try {
			// Each tick sleeps 1 ms, so the slide speed is set by step per tick. An empty list
			// ends the loop.
			while (isRun) {
				if (picUrls.size() <= 0) {
					this.isRun = false;
					return;
				}

				Thread.sleep(1);

				// A release to the right of the press slides right; otherwise the slide goes left.
				if (TouchUpX > TouchDownX) {
					SlideToRight();
				} else
					SlideToLeft();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press halts the animation and snaps the slots back to offset 0. A move drags them by
		// the finger's horizontal distance.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			TouchDownX = event.getX();
			TouchDownY = event.getY();
			stop();
			setRectValue(0);
			postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int x = (int) (event.getX() - TouchDownX);
			setRectValue(x);
			postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {

			TouchUpX = event.getX();
			TouchUpY = event.getY();

			// A tap means under 10 px of horizontal travel, or more vertical than horizontal
			// travel. A tap snaps back and notifies the listener; any other release starts the
			// thread to finish the slide.
			if (Math.abs(TouchUpX - TouchDownX) < 10
					|| Math.abs(TouchUpX - TouchDownX) < Math.abs(TouchUpY
							- TouchDownY)) {
				setRectValue(0);
				postInvalidate();
				if (lisenter != null)
					lisenter.onClick();
			} else
				start();
		}
		// Returning true claims the whole gesture, so move and up events keep arriving.
		return true;
	}
}
