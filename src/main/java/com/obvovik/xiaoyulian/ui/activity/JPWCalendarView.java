/*
 * A custom Android view that draws a month attendance calendar: a header band with weekday names
 * and grid lines, then a square cell for each entry in a list of maps. Each map gives a "week"
 * column from 1 to 7, a "day" label, a "state" that picks the text colour, and an "attend" flag
 * that draws the circle bitmap. setAttendance starts a background thread that lowers count and
 * posts redraws, so cells with attend and state 1 show the circle being swept in as a pie slice.
 * All layout comes from mwidth, so setViewSize must run before the view is drawn.
 */
package com.obvovik.xiaoyulian.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvovik.xiaoyulian.R;

import java.util.ArrayList;
import java.util.Map;

public class JPWCalendarView extends View implements Runnable{
	/**
	 * Each map must hold "week", "day", "state" and "attend"; a missing "week", "state" or
	 * "attend" makes the cast or unboxing in DrawDates throw.
	 */
	private ArrayList<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private int mwidth = 0, mheight = 0;
	private boolean isAttend = false, isRun = false;
	private Paint linePaint = new Paint(), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG),circlePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap circleBitmap;
	private Matrix matrix = new Matrix();
	private Path path;
	private Paint weekPaint = new Paint();
	int nap = 8, textsize = 30;
	String[] weeks = new String[]{"日", "一", "二", "三", "四", "五", "六"};
	/**
	 * Start angle in degrees of the circle's reveal arc; the sweep is 280 minus count, so 270
	 * gives a 10 degree sliver and -90 gives 370 degrees, a full circle.
	 */
	int count=270;
	public JPWCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public JPWCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public JPWCalendarView(Context context) {
		super(context);
		init();
	}

	/**
	 * Keeps the caller's list object itself, so later changes to it show on the next draw.
	 */
	public void setData(ArrayList<Map<String,Object>> _list, int _row) {
		list = _list;
	}
	
	/**
	 * Only true starts the animation, and isRun stops a second thread from starting while one
	 * runs; isAttend is cleared at once, so it acts as a one-shot trigger.
	 */
	public void setAttendance(boolean attend) {
		isAttend = attend;
		if (isAttend) {
			if (!isRun) {
				count=270;
				isRun = true;
				new Thread(this).start();
			}
			isAttend = false;
		}
	}

	public void setViewSize(int width, int height) {
		mwidth = width;
		mheight = height;
		 
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		 
		DrawWeeks(canvas);
		DrawDates(canvas);
	}

	private void init() {
		linePaint.setColor(Color.rgb(187, 159, 147));
		linePaint.setStrokeWidth(2);
		textPaint.setColor(Color.rgb(39, 33, 31));// 27211f
		textPaint.setTextSize(textsize);
		textPaint.setStrokeWidth(2);
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		circlePaint.setColor(Color.rgb(200,0,0));
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(4);
		path=new Path();
		weekPaint.setColor(Color.parseColor("#e3c8b5"));
		circleBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.person_attend_calendar_circle);
	}

	private void DrawWeeks(Canvas canvas) {
		// The band's bottom is nap*5+textsize+2, which is 72 with the defaults, just past the
		// separator line drawn at 70.
		canvas.drawRect(new Rect(nap - 2, nap - 2, mwidth - nap + 2, nap * 3
				+ textsize + nap * 2 + 2), weekPaint);

		canvas.drawLine(nap, nap, mwidth - nap, nap, linePaint);

		for (int i = 0; i < 7; i++) {
			// Centres by subtracting half the text size, treating each glyph as about textsize
			// wide; with mwidth 720 the column is 100, so column 0 starts at 8+50-15=43.
			canvas.drawText(weeks[i], nap + (((mwidth - nap * 2) / 7) / 2)
					- (textsize / 2) + (mwidth - nap * 2) * i / 7, nap * 3
					+ textsize, textPaint);
			if (i == 0) {
				linePaint.setStrokeWidth(2);
			} else {
				linePaint.setStrokeWidth(1);
			}
			canvas.drawLine(nap + (mwidth - nap * 2) * i / 7, nap, nap
					+ (mwidth - nap * 2) * i / 7, nap * 2 + textsize
					+ textsize * 2 + nap, linePaint);
		}
		linePaint.setStrokeWidth(2);
		canvas.drawLine(nap + (mwidth - nap * 2) * 7 / 7, nap, nap
				+ (mwidth - nap * 2) * 7 / 7, nap * 3 + textsize + nap * 2,
				linePaint);
		linePaint.setStrokeWidth(1);
		canvas.drawLine(nap, nap * 3 + textsize + nap * 2, mwidth - nap, nap * 3
				+ textsize + nap * 2, linePaint);
	}

	private void DrawDates(Canvas canvas) {
		int width = (mwidth - nap * 2) / 7, height = width;
		// startY is the header's bottom line, 70 with the defaults; cells are square because
		// height equals width.
		int startX = nap + width / 2, startY = nap * 3 + textsize + nap * 2;
		int index = 0,i=0;
		
		for (; i < list.size(); i++) {
			Map<String,Object> map=list.get(i);
			int week =(Integer)map.get("week");
			
			float textWidth = textPaint.measureText(""+map.get("day"));

			int state=(Integer)map.get("state");
			if(state==0){
				textPaint.setColor(Color.rgb(194, 93, 61));
			}else if(state==1){
				textPaint.setColor(Color.rgb(248, 2, 8));
			}else{
				textPaint.setColor(Color.rgb(39, 33, 31));// 27211f
			}
			boolean attend = (Boolean)map.get("attend");

			if (attend) {
				// Centres the bitmap on the cell centre, shifted 2 pixels down.
				matrix.setTranslate((week - 1) * width + startX
						- (circleBitmap.getWidth() / 2), (height / 2) + startY
						+ (index * height) + 2
						- (circleBitmap.getHeight() / 2));
				if (state==1) {
					// reveal the circle as a growing pie slice driven by count
					canvas.save();
					int circlex=((week - 1) * width + startX);
					try {
						float x=circlex - (circleBitmap.getWidth() / 2);
						float y=(height / 2) + startY+ (index * height) + 2- (circleBitmap.getHeight() / 2);
						RectF rect=new RectF(x,y,x+circleBitmap.getWidth(),y+circleBitmap.getHeight());
						path.reset();
						// The arc plus the line to the centre and close form a wedge;
						// canvas.clipPath limits the bitmap to that wedge.
						path.addArc(rect, count, 280-count);
						path.lineTo(x+circleBitmap.getWidth()/2, y+circleBitmap.getHeight()/2);
						path.close();
						canvas.clipPath(path);
						canvas.drawBitmap(circleBitmap, x,y, linePaint);
					} catch (Exception e) {
						// If clipping throws, the whole circle is drawn unclipped.
						canvas.drawBitmap(circleBitmap, matrix, linePaint);
					}
					canvas.restore();
				} else {
					canvas.drawBitmap(circleBitmap, matrix, linePaint);
				}
			}
			int addx=0;
			// Columns 5 to 7 shift right by 2, 3 and 4 pixels.
			if(week>4){
				 addx=week-3;
			}
			canvas.drawText(""+map.get("day"), addx+((week - 1)
					* width + (startX - (textWidth / 2.0f))), (height / 2)
					+ textsize / 2 + startY + (index * height), textPaint);

			// A new row starts only after a Saturday entry, so the first week can begin in any
			// column.
			if (week == 7)
				index++;
		}

		// Eight lines bound the seven columns, with the outer two drawn thicker.
		for (i = 0; i < 8; i++) {
			if (i == 0 || i == 7) {
				linePaint.setStrokeWidth(2);
			} else {
				linePaint.setStrokeWidth(1);
			}

			canvas.drawLine(nap + (mwidth - nap * 2) * i / 7, startY, nap
					+ (mwidth - nap * 2) * i / 7, startY + height * (index + 1),
					linePaint);
		}
		for (i = 0; i <= index; i++) {
			if (i == index) {
				linePaint.setStrokeWidth(2);
				getParent().invalidateChild(this, new Rect(0, 0, mwidth, 630));
			} else {
				linePaint.setStrokeWidth(1);
			}
			canvas.drawLine(nap, startY + height * (i + 1), mwidth - nap,
					startY + height * (i + 1), linePaint);
		}
	}

	@Override
	public void run() {
		// Each step lowers count by one and sleeps 6 ms above 180, falling to 1 ms below 0, so the
		// sweep speeds up. postInvalidate redraws from this thread. The loop ends once count drops
		// below -90.
		while (isRun) {
			try {
				if(count<-90){
					isRun = false;
				}
				count--;
				if(count<0){
					Thread.sleep(1);
				}else if(count<60){
					Thread.sleep(2);
				}else if(count<90){
					Thread.sleep(3);
				}else if(count<120){
					Thread.sleep(4);
				}else if(count<180){
					Thread.sleep(5);
				}else{
					Thread.sleep(6);
				}
				postInvalidate();
			} catch (Exception e) {
			}
		}
	}
}
