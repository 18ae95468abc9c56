/*
 * Draws a button entirely on the canvas: a filled rectangle or rounded rectangle, an optional
 * outline, and text centred in it, all switching to their "touched" colours while a press that
 * began inside stays inside. onMeasure fixes the size and a default corner radius, onDraw reads
 * the colour, outline, radius and text fields that the public setters change, and onTouchEvent
 * flips isTouch, requests a redraw and calls the listener on release. Most setters redraw only
 * when the new value differs from the stored one.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class JpButton extends JpView {

    private Paint paint;
    private RectF rectF;

    /**
     * 是否点中
     */
    private boolean isTouch;

    /**
     * 圆角
     */
    private int radius;

    /**
     * 按钮背景
     */
    private int nColor;
    private int sColor;

    /**
     * 线框
     */
    private boolean hasLine;
    private int lineColor;
    private int lineSColor;
    private int lineWidth;

    /**
     * 圆角
     */
    private boolean hasRadius;

    private String text;

    private int textSize;
    private int textColor;

    private int width;
    private int height;

    private onClickJpButtonListener listener;

    public JpButton(Context context) {
        super(context);
        init();
    }

    public JpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectF = new RectF();
        // Sentinel that onMeasure replaces; for a 40dp-high button it becomes 20dp, giving fully
        // rounded ends.
        radius = -1;
        lineSColor = 0xffffffff;
        lineWidth = dip2px(1);
    }

    private void drawLineFrame() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = MeasureSpec.getSize(widthMeasureSpec);

        // When the parent does not fix the height (AT_MOST or UNSPECIFIED), a 40dp height is used.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = dip2px(40);
        } else height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        // Applies only while radius is still -1, so a later change of height keeps the first
        // computed radius unless setRadius(-1) is called again.
        if (radius == -1) radius = height / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasLine) {

            //内线框
            paint.setColor(isTouch ? sColor : nColor);
            paint.setStyle(Paint.Style.FILL);
            // The fill is inset by the whole line width on every side, so it sits inside the
            // outline drawn next.
            rectF.set(lineWidth, lineWidth, width - lineWidth, height - lineWidth);
            // The corner radius is reduced by lineWidth so the inner curve follows the outline's
            // curve.
            if (hasRadius) canvas.drawRoundRect(rectF, radius - lineWidth, radius - lineWidth, paint);
            else canvas.drawRect(rectF, paint);

            //外线框
            paint.setColor(isTouch ? lineSColor : lineColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            // A stroke is centred on its path, so an inset of half the width keeps it inside the
            // view: with lineWidth 3, the rect runs from 1.5 to width-1.5 and the stroke covers 0
            // to 3 on the left edge.
            rectF.set(lineWidth / 2f, lineWidth / 2f, width - lineWidth / 2f, height - lineWidth / 2f);
            if (hasRadius) canvas.drawRoundRect(rectF, radius - lineWidth, radius - lineWidth, paint);
            else canvas.drawRect(rectF, paint);

        } else {

            paint.setColor(isTouch ? sColor : nColor);
            rectF.set(0, 0, width, height);
            if (hasRadius) canvas.drawRoundRect(rectF, radius, radius, paint);
            else canvas.drawRect(rectF, paint);

        }

        if (text != null) {

            // Resetting the style is needed because the outline branch leaves the paint in STROKE
            // mode, which would draw hollow text.
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            // X subtracts half the measured text width from the centre; the y position comes from
            // FontCY, given the middle of the height.
            canvas.drawText(text, width / 2 - paint.measureText(text) / 2f
                    , FontCY(height / 2, paint), paint);

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The shared rect is reused as the hit area; onDraw sets it again before every draw, so
        // this overwrite does not affect painting.
        rectF.set(0, 0, width, height);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (rectF.contains(event.getX(), event.getY())) {
                    isTouch = true;
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bounds clears the pressed state, so the ACTION_UP that follows will
                // not fire a click.
                if (!rectF.contains(event.getX(), event.getY())) {
                    isTouch = false;
                    postInvalidate();
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click needs the press to have started inside and never left the bounds.
                if (isTouch && listener != null) listener.onClick(this);
                isTouch = false;
                postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouch = false;
                postInvalidate();
                break;
        }

        // Returning true for ACTION_DOWN claims the gesture, so the MOVE and UP events keep
        // arriving here.
        return true;
    }

    public void setOnClickJpButtonListener(onClickJpButtonListener l) {
        listener = l;
    }

    public void setBackgroundColor(int[] color) {
        // Arrays with fewer than two entries are ignored; any entries after the second are unused.
        if (color.length > 1) {
            nColor = color[0];
            sColor = color[1];
            postInvalidate();
        }
    }

    public void setBackgroundColor(int color, int scolor) {
        nColor = color;
        sColor = scolor;
        postInvalidate();
    }

    /**
     * Overrides View.setBackgroundColor: it sets only the normal fill used in onDraw, not the
     * view's own background.
     */
    @Override
    public void setBackgroundColor(int color) {

        if (nColor != color) {
            nColor = color;
            postInvalidate();
        }

    }

    public void setTouchBackgroundColor(int color) {

        if (sColor != color) {
            sColor = color;
            postInvalidate();
        }

    }

    public void setText(String string) {

        // A null argument clears non-null text and hides it; setting null when text is already
        // null does nothing.
        if (text == null || !text.equals(string)) {
            text = string;
            postInvalidate();
        }

    }

    public void setTextColor(int color) {

        if (textColor != color) {
            textColor = color;
            postInvalidate();
        }

    }

    public void setTextSize(int size) {

        if (textSize != size) {
            textSize = size;
            postInvalidate();
        }

    }

    /**
     * Both outline colours are stored and a redraw is posted even when nothing changed.
     */
    public void hasLine(boolean isHas, int color, int scolor) {
        lineColor = color;
        lineSColor = scolor;

        if (isHas != hasLine) {
            hasLine = isHas;
        }

        postInvalidate();
    }

    public void hasLine(boolean isHas) {

        if (isHas != hasLine) {
            hasLine = isHas;
        }

        postInvalidate();
    }

    public void setLineColor(int color) {

        if (lineColor != color) {
            lineColor = color;
            postInvalidate();
        }

    }

    public void setSelectLineColor(int color) {

        if (lineSColor != color) {
            lineSColor = color;
            postInvalidate();
        }


    }

    /**
     * The given radius replaces any value computed by onMeasure; passing -1 makes the next measure
     * compute it again.
     */
    public void hasRadius(boolean isHas, int r) {
        hasRadius = isHas;
        radius = r;
        postInvalidate();
    }

    public void hasRadius(boolean isHas) {
        hasRadius = isHas;
        postInvalidate();
    }

    public void setRadius(int r) {
        if (radius != r) {
            radius = r;
            postInvalidate();
        }
    }


    public interface onClickJpButtonListener {

        void onClick(JpButton view);

    }

}
