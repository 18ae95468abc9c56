/*
 * Shows an endless image banner from picUrls, drawing the current image and its left and right
 * neighbours in three side-by-side rectangles, with a row of page dots. A worker thread started by
 * start() loops with short sleeps. While idle it counts ticks and then auto-slides; after a swipe
 * release it finishes the slide. Touch handling on the UI thread and the worker share the volatile
 * touch coordinates, tag and isRun. Both move the rectangles through setRectValue and then
 * postInvalidate.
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
import android.view.WindowManager;

import com.obvovik.util.AsyncImageLoader;
import com.obvovik.xiaoyulian.R;

import java.util.ArrayList;
import java.util.List;

public class JpAdsView extends JpView implements Runnable, AsyncImageLoader.ImageCallback 
{

	Context mContext = null;
	private Paint paint = null;//画笔 
	private volatile boolean isRun = false;// 控制线程停止  
	private volatile boolean isTouch = false;//是否触动屏幕  
	private volatile boolean isTouchUp = false;//是否松开屏幕  
	private volatile float TouchDownX, TouchUpX, TouchDownY, TouchUpY;// 按下后松开XY坐标  
	/**
	 * Index in picUrls of the centred image; kept within 0..size-1.
	 */
	private volatile int tag = 0;//图片显示标示  
	private volatile Thread mThread = null;
	private int mWidth;//屏幕宽度  
	private int mHeight = 300;//View高度  
	/**
	 * Idle ticks since the last slide or touch; auto-sliding begins after 2000.
	 */
	private int count = 0;//时间计算器  
	private float step = 5;//滑动步长  
	private volatile List<String> picUrls = new ArrayList<String>();
	private Drawable lImage, Image, rImage, defaultImage;// 图片对象  
	private AsyncImageLoader imageLoader = null;
	private onClickJpAdsViewListener listener;
	private String prompt="";

	/**
	 * Left, centre and right image slots, each one screen wide.
	 */
	private Rect rectl = new Rect();
	private Rect rect = new Rect();
	private Rect rectr = new Rect();

	public JpAdsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public JpAdsView(Context context)
	{
		super(context);
		this.mContext = context;
		init();
	}

	private void init()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WindowManager wm = (WindowManager) mContext .getSystemService(Context.WINDOW_SERVICE);  
        mWidth = wm.getDefaultDisplay().getWidth();  

        
        this.defaultImage = getResources().getDrawable(
				R.drawable.promote_default_icon);
        
		imageLoader = new AsyncImageLoader();
		
		
			// The URL list is empty at this point, so this call draws nothing until setData
			// supplies URLs.
			createBanner();
		
		start();
	}
	
	 public void setOnClickJpAdsviewListener(onClickJpAdsViewListener _lisenter){
		 listener=_lisenter;
	 }
	 
	 public void setData(List<String> urls){
		 this.picUrls = urls;
		 if (picUrls.size() > 0) {
			 // Keeps tag valid when the new list is shorter than the old one.
			 if (tag >= picUrls.size()) tag = 0;
			 createBanner();
			 invalidate();
			 // Restarts the worker, which exits on its own while the list is empty.
			 start();
		 }
	 }
	 
	 public void setPrompt(String tips){
		 this.prompt=tips;
	 }


	private void createBanner() 
	{
		if (picUrls.size() > 0) {

			setRectValue(0);

			Image = imageLoader.loadDrawable(picUrls.get(tag), this);

			// Neighbours wrap around: with 3 URLs and tag 0, the right image is index 1 and the
			// left image is index 2.
			int n = (tag + 1) % picUrls.size();
			rImage = imageLoader.loadDrawable(picUrls.get(n), this);

			n = (tag - 1) < 0 ? picUrls.size() - 1 : tag - 1;
			lImage = imageLoader.loadDrawable(picUrls.get(n), this);
		}
	}
	
	private void setRectValue(int leftVal){
		// All three slots shift together by leftVal; e.g. -100 moves the centre image 100 px left
		// and brings the right image partly into view.
		rectl.set(leftVal - mWidth, 0, leftVal, mHeight);
		rect.set(leftVal, 0, leftVal + mWidth, mHeight);							
		rectr.set(leftVal + mWidth, 0, leftVal + mWidth + mWidth, mHeight);
	}

	public void start()  
	{  
		// The isRun guard and mThread keep at most one loop running. stop() clears it so the loop ends.
		if(!isRun)
		{  
			isRun=true;  
			mThread = new Thread(this);
			mThread.start();  
		}  
	}

	public void stop()  
	{  
		// The worker sees this on its next loop check and ends; the slots snap back to centre.
		isRun=false;
		setRectValue(0);
		postInvalidate();
	}  

	public void setMoveStep(float _step)  
	{  
		if(_step>0)
		{  
			step=_step;  
		}  
	}
	
	public void setHeight(int _height)  
	{  
		if(_height>0)
		{  
			mHeight=_height;  
		}  
	}

	private void SlideToLeft(boolean isAuto) 
	{
		if (isAuto) {
			// Auto-slides advance 4 px per tick; a finished swipe advances by step.
			TouchUpX -= 4f;
		} else {
			TouchUpX -= step;
		}

		// After a full screen width, the next image becomes current. TouchUpX=0 and TouchDownX=1
		// leave TouchUpX below TouchDownX, so the next auto-slide keeps going left.
		if (TouchUpX < TouchDownX - mWidth) {
			setRectValue(-mWidth);
			postInvalidate();
			tag++;
			tag = tag % picUrls.size();
			createBanner();
			isTouchUp = false;
			isTouch = false;
			TouchUpX = 0;
			TouchDownX = 1;
			count = 0;
		} else {
			int n = (int) (TouchUpX - TouchDownX);
			setRectValue(n);
			postInvalidate();
		}
	}

	private void SlideToRight(boolean isAuto) 
	{  
		if(isAuto)
		{  
			TouchUpX+=4f;  
		}else
		{  
			TouchUpX+=step;  
		}  

		if(TouchUpX>TouchDownX+mWidth)
		{
			setRectValue(mWidth);
			postInvalidate();
			tag--;
			if(tag<0){tag=picUrls.size()-1;}
			createBanner();
			isTouchUp=false;
			isTouch=false;
			// Mirrors SlideToLeft: TouchUpX ends above TouchDownX so auto-sliding continues to the
			// right.
			TouchUpX=1;
			TouchDownX=0;
			count = 0;
		}else
		{
			int n = (int) (TouchUpX - TouchDownX);
			setRectValue(n);
			postInvalidate();
		}  
	}

	private void drawBanner(Drawable drawable, Canvas canvas, Rect rect) 
	{
		if (drawable != null) {
			drawable.setBounds(rect);
			drawable.draw(canvas);
		} else {
			defaultImage.setBounds(rect);
			defaultImage.draw(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		canvas.drawColor(android.graphics.Color.parseColor("#dde6e3"));
		
		if (picUrls.size() <=0) {
			paint.setColor(Color.parseColor("#666666"));
			paint.setTextSize(20f);
			canvas.drawText(prompt, mWidth / 2  - paint.measureText(prompt)/2 , mHeight/2 + 10,
					paint);
			
		}else{

			drawBanner(Image, canvas, rect);

			drawBanner(rImage, canvas, rectr);

			drawBanner(lImage, canvas, rectl);

			int count = picUrls.size();

			// Dots are spaced 30 px apart and centred: with 3 URLs, widthC is 82, so centres sit
			// at startX+11, +41 and +71, with radius dip2px(3).
			float widthC = count * 30 - 8;
			float startX = mWidth / 2 - widthC / 2;

			for (int i = 0; i < count; i++) {

				if (i == tag)
					paint.setColor(Color.parseColor("#35cef9"));
				else
					paint.setColor(Color.rgb(255, 255, 255));
				canvas.drawCircle(i * 30 + startX + 11, mHeight - 15,
						(float) dip2px(3), paint);
			}
		}
	}

	@Override
	public void run() 
	{
		try 
		{
			// A thread replaced by a later start() sees a different mThread and exits.
			while(isRun && Thread.currentThread() == mThread)
			{
				if (picUrls.size() <= 0) {
					isRun=false;
					return;
				}
				Thread.sleep(2);//休息2ms  

				// While a finger is down, the idle count stays at zero. After release, the slide
				// continues toward the side the finger moved.
				if(isTouch)
				{  
					count=0;  
					if(isTouchUp)
					{  
						if(TouchUpX>TouchDownX)
						{  
							SlideToRight(false);  
						}else
						{  
							SlideToLeft(false);  
						}  
					}  
				}else
				{  
					if(count<2000)
					{  
						count++;  
					}else
					{  
						if(TouchUpX>TouchDownX)
						{  
							SlideToRight(true);  
						}else
						{  
							SlideToLeft(true);  
						}  
					}  
				} 
			}
		} catch (Exception e) 
		{
			// Only the current worker clears isRun, so a stale thread failing cannot stop its
			// replacement.
			if (Thread.currentThread() == mThread) {
				isRun = false;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{  
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{  
			isTouch=true;  
			TouchDownX=event.getX();  
			TouchDownY=event.getY();  
			// Halts the worker so it does not move the slots while the finger drags them.
			stop();
			setRectValue(0);
			postInvalidate();
		}else if(event.getAction()==MotionEvent.ACTION_MOVE)
		{  
			int n = (int) (event.getX()-TouchDownX);
			setRectValue(n);
			postInvalidate();
		}else if(event.getAction()==MotionEvent.ACTION_UP
				|| event.getAction()==MotionEvent.ACTION_CANCEL)
		{  
			if (picUrls.size() <= 0) {
				if(listener != null){
					// With no images, a tap reports -1 instead of an index.
					listener.click(-1);
				}
			}else{
				TouchUpX=event.getX();
				TouchUpY=event.getY();
				// A move under 10 px, or one more vertical than horizontal, snaps back instead of
				// sliding.
				if(Math.abs(TouchUpX - TouchDownX)<10 || (Math.abs(TouchUpX - TouchDownX) < Math.abs(TouchUpY - TouchDownY))){
					setRectValue(0);
					postInvalidate();
					isTouch=false;
					// A click is reported only when vertical travel is under 10 px.
					if(Math.abs(TouchUpY-TouchDownY)<10){
						if(listener != null){
							listener.click(tag);
						}
					}
				}else{
					// Lets the worker finish the slide from the release point.
					isTouchUp=true;
				}
				start();
			}
		}  
		// Consumes every event so that this view receives the whole gesture.
		return true;  
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		start();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		stop();
		super.onDetachedFromWindow();
	}

	@Override    
	public void imageLoaded(Drawable imageDrawable, String imageUrl) 
	{
	}
	
	 public interface onClickJpAdsViewListener{
		 public void click(int existPos);
	 }

}
