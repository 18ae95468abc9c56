/*
 * A row of titles, each given an equal share of the screen width, with the selected title in
 * sColor and a bar under it that slides from the old item to the new one. A touch or setSelectItem
 * stores the old and new indices and, if no animation is running, starts a thread on run(). That
 * thread steps count up to 100, sets moveStep between oldTag and tag and posts redraws, while
 * onDraw places the bar from moveStep. isRun is checked under synchronized(this) before a thread
 * is started.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 左右流动的标题视图
 */
public class JpCategoryView extends View implements Runnable {

    Context mContext = null;
    private List<String> list = new ArrayList<String>();

    /**
     * Screen width divided by the title count, not the view's measured width.
     */
    private int itemWidth = 0;

    private Paint paint = null;

    private Paint paint2 = null;

    private LinearGradient linearGradient;

    private int sColor;
    private int nColor;
    private int lColor;

    private boolean isRun = false;    //是否处于滚动中

    private int tag = 0;            //当前点击到哪一个item
    private int oldTag = 0;            //开始处于哪一个item

    /**
     * Progress of the slide animation; each step moves the bar 0.01 of the distance between the
     * two items.
     */
    private int count = 0;            //标准100；

    /**
     * The bar's position in item units: 1.5 puts it halfway between items 1 and 2.
     */
    private float moveStep = 0.0f;

    private onClickJpCategoryViewSelectListener mlistener = null;

    public JpCategoryView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public JpCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        sColor = Color.rgb(15, 15, 15);
        nColor = Color.rgb(133, 133, 133);
        lColor = Color.RED;
    }

    /**
     * 设置标题的数据源
     */
    public void setTitleDataSource(List<String> listTitle) {

        // The caller's list is kept by reference, so later changes to it show on the next draw; a
        // null list throws NullPointerException at size(). An empty list keeps the previous
        // itemWidth.
        list = listTitle;

        if (list.size() != 0) {

            //获取屏幕的宽度
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // Example: a 1080 px wide display with 4 titles gives 270 px per item.
            itemWidth = wm.getDefaultDisplay().getWidth() / list.size();

            //获取linearGradient
            int FADING_EDGE = Color.rgb(200, 200, 200);
            int colors[] = {Color.rgb(236, 236, 236), FADING_EDGE, Color.rgb(236, 236, 236)};
            // A light-dark-light gradient that repeats every itemWidth, used for the line under
            // the bar.
            linearGradient = new LinearGradient(0, 0, itemWidth, 0, colors, null, Shader.TileMode.REPEAT);

        }


        postInvalidate();
    }

    /**
     * 设置点击事件回调
     */
    public void setOnClickJpCategoryViewSelectListener(onClickJpCategoryViewSelectListener ll) {
        mlistener = ll;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (list.size() > 0) {
            //整个View填充背景
            canvas.drawRGB(236, 236, 236);

            //初始化画笔大小
            paint.setTextSize(28);

            //获取绘制文本时使用的高度
            float top = paint.getFontMetrics().ascent;
            float bottom = paint.getFontMetrics().descent;

            paint.setColor(Color.rgb(194, 194, 194));

            //画分割线
            if (list.size() > 1) {
                for (int i = 1; i < list.size(); i++) {
                    // Separators span the text height plus 5 px above and below, measured from the
                    // baseline at 50.
                    canvas.drawLine(itemWidth * i, top + 50 - 5, itemWidth * i, bottom + 50 + 5, paint);
                }
            }

            //文本
            for (int i = 0; i < list.size(); i++) {
                String TitleString = list.get(i);

                //如果选中文本颜色不一样
                if (tag == i) {
                    paint.setColor(sColor);
                } else {
                    paint.setColor(nColor);
                }

                //绘制文字
                canvas.drawText(TitleString, itemWidth / 2 * (i * 2 + 1) - paint.measureText(TitleString) / 2, 50, paint);
            }

            //绘制一条底线
            paint.setColor(lColor);
            // The bar is 4 px tall and starts 6 px below the separators; at moveStep 1.0 and
            // itemWidth 270 it covers 270 to 540.
            canvas.drawRect(moveStep * itemWidth, bottom + 50 + 5 + 6, itemWidth + moveStep * itemWidth, bottom + 50 + 5 + 10, paint);

            paint2.setShader(linearGradient);
            canvas.drawLine(0, bottom + 50 + 5 + 10, itemWidth * list.size(), bottom + 50 + 5 + 10, paint2);
        } else {
            canvas.drawColor(Color.parseColor("#f5f5f5"));
        }

    }

    @Override
    public void run() {
        try {
            // count is advanced under the lock; reaching 101 stops the loop, so the last position
            // set is at count 100, exactly on tag. With 2 ms sleeps the slide takes at least about
            // 200 ms.
            while (isRun) {
                synchronized (this) {
                    count++;
                    if (count == 101) {
                        isRun = false;
                        continue;
                    }
                }
                // Example: oldTag 0, tag 2 and count 50 give moveStep 1.0.
                moveStep = oldTag + (tag - oldTag) * count * 0.01f;
                Thread.sleep(2);
                postInvalidate();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (list.size() > 0) {
            float touchX = event.getX();

            // Runs for every touch event it receives, so each one restarts the animation from the
            // currently selected item.
            count = 0;
            oldTag = tag;
            // The index is the touch x divided by itemWidth using integer division, clamped to the
            // last item.
            tag = Math.min((int) touchX / itemWidth, list.size() - 1);

            if (oldTag != tag) {
                if (mlistener != null) {
                    mlistener.selectItem(tag);
                }
                synchronized (this) {
                    if (!isRun) {
                        isRun = true;
                        new Thread(this).start();
                    }
                }
            }
        }
        // The return value comes from View's default handling, which depends on whether the view
        // is clickable.
        return super.onTouchEvent(event);
    }

    /**
     * 设置选中的item
     */
    public void setSelectItem(int _tag) {
        // Indices out of range or equal to the current one are ignored, and the listener is not
        // called from here.
        if (list.size() > 0 && _tag >= 0 && _tag < list.size() && _tag != tag) {
            count = 0;
            oldTag = tag;
            tag = _tag;
            if (oldTag != tag) {
                synchronized (this) {
                    if (!isRun) {
                        isRun = true;
                        new Thread(this).start();
                    }
                }
            }
        }
    }

    /**
     * These colour setters do not request a redraw; the new colours appear on the next draw.
     */
    public void setSFontColor(int color) {
        sColor = color;
    }

    public void setNFontColor(int color) {
        nColor = color;
    }

    public void setLFontColor(int color) {
        lColor = color;
    }

    public interface onClickJpCategoryViewSelectListener {

        void selectItem(int position);

    }

}
