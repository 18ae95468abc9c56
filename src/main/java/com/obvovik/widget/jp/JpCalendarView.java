/*
 * Shows one month as a grid of week rows, under a header with the year and month and a row of
 * weekday names, and places a tick on each day that matches a supplied check-in time. resetData
 * builds the per-day list and the number of week rows from date and the optional check-in list.
 * onMeasure turns the row count into a height, and onDraw walks the list to place each day in the
 * column for its weekday. A press that starts in the header row and is released there calls the
 * listener. setDate and setData both rebuild through resetData.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvovik.xiaoyulian.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JpCalendarView extends JpView {

    /**
     * The number of week rows the current month needs, computed in resetData; a change triggers
     * requestLayout because the height depends on it.
     */
    private int row;

    private Paint shapePaint;
    private Paint fontPaint;

    /**
     * One map per day of the month, in day order, with "day" as an Integer, "week" as a
     * Calendar.DAY_OF_WEEK value from 1 (Sunday) to 7 (Saturday), and "attend" as a Boolean.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private int rowHeight;

    private int width;
    private int height;

    private int textSize;
    private int textColor;

    private int year;
    private int month;
    private Date date;
    private Path path;
    private boolean isTouch;
    private onClickJpCalendarViewListener listener;

    public JpCalendarView(Context context) {
        super(context);
        init();
    }

    public JpCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fontPaint.setTextSize(dip2px(14));
        path = new Path();

        date = new Date(System.currentTimeMillis());
        // date must be assigned before this call, since resetData reads it to choose the month.
        resetData(null);

        rowHeight = dip2px(46);

        textSize = dip2px(20);
        textColor = Color.parseColor("#444444");

    }

    private void resetData(List<Object> datas) {

        list.clear();

        // The locale is passed to this calendar only, not set for the whole process.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);

        //单纯为了获取时间
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; adding one gives 1 to 12 for getDaysOfMonth and the header
        // text.
        month = calendar.get(Calendar.MONTH) + 1;

        int day = 1;
        int numDays = getDaysOfMonth(year, month);
        // This local count shadows the field; it is copied to the field only after the whole month
        // has been walked.
        int row = 1;

        while (day <= numDays) {

            //恢复到当前月份，避免被打卡日期改动
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            //添加日期到集合
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("day", calendar.get(Calendar.DAY_OF_MONTH));
            map.put("week", calendar.get(Calendar.DAY_OF_WEEK));
            map.put("attend", false);

            //行数加一
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && day != numDays) {
                row++;
            }

            if (datas != null) {

                // Scans every entry for each day and stops at the first one that falls on this
                // day; entries that are neither String nor Long are ignored.
                for (int i = 0; i < datas.size(); i++) {

                    if (datas.get(i) instanceof String) {

                        String str = (String) datas.get(i);

                        // Strings that fail to parse give null and are skipped; the calendar then
                        // still holds this day's date.
                        Date tmp = getDateFromString(str, "yyyy-MM-dd HH:mm:ss");

                        if (tmp != null) {

                            calendar.setTime(tmp);

                            //判断是否与传进来的日期在同一个月份
                            if (year == calendar.get(Calendar.YEAR) &&
                                    month == calendar.get(Calendar.MONTH) + 1) {

                                int location = calendar.get(Calendar.DAY_OF_MONTH);

                                //判断是否需要打钩
                                if (location == day) {
                                    map.put("attend", true);
                                    break;
                                }

                            }
                        }

                    } else if (datas.get(i) instanceof Long) {

                        // Long values are taken as milliseconds since the epoch.
                        Long millons = (Long) datas.get(i);

                        Date tmp = new Date(millons);

                        if (tmp != null) {

                            calendar.setTime(tmp);

                            //判断是否与传进来的日期在同一个月份
                            if (year == calendar.get(Calendar.YEAR) &&
                                    month == calendar.get(Calendar.MONTH) + 1) {

                                int location = calendar.get(Calendar.DAY_OF_MONTH);

                                //判断是否需要打钩
                                if (location == day) {
                                    map.put("attend", true);
                                    break;
                                }

                            }
                        }

                    }

                }//end for

            }

            //增加到集合
            list.add(map);

            //当月日期每次自增一
            day++;
        }

        // A relayout is requested only when the row count changes, but a redraw is always posted
        // because the ticks or the month may differ.
        if (row != this.row) {
            this.row = row;
            requestLayout();
        }

        postInvalidate();
    }

    private Date getDateFromString(String strtime, String format) {
        // The date is read in the device's default time zone, so the day a timestamp falls on
        // depends on that zone.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        Date tmp = null;
        try {
            tmp = formatter.parse(strtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * 获取月份天数
     */
    private int getDaysOfMonth(int year, int month) {

        int days = 0;

        // Expects month 1 to 12; any value not matched here or as February gets 30.
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            days = 31;
        } else if (month == 2) {

            // Gregorian leap rule: 2000 gives 29 days, 1900 gives 28 and 2024 gives 29.
            if (year % 400 == 0) {
                days = 29;
            } else if (year % 4 == 0 && year % 100 != 0) {
                days = 29;
            } else {
                days = 28;
            }

        } else days = 30;

        return days;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = MeasureSpec.getSize(widthMeasureSpec);

        // Adds three rows to the week rows (header, weekday names, bottom button row) and 5 px for
        // the fading lines drawn under the last row. Example: 5 week rows give 8 row heights plus
        // 5 px.
        height = (row + 3) * rowHeight + 5;
        // An exact height from the parent wins even when it is smaller than the content.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
        } else {
            setMeasuredDimension(width, height);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //清空画布
        canvas.drawColor(Color.WHITE);

        int centerY;
        int flagY;
        int number;

        //第一行日期
        fontPaint.setColor(Color.parseColor("#35cdfe"));
        fontPaint.setTextSize(dip2px(22));
        flagY = 0;
        centerY = flagY + rowHeight / 2;
        shapePaint.setColor(Color.parseColor("#35cdfe"));
        shapePaint.setStrokeCap(Paint.Cap.ROUND);
        // The header is the year followed by 年 and the month followed by 月.
        String date = new StringBuilder().append(year).append("年").append(month).append("月").toString();
        float dateWidth = fontPaint.measureText(date);
        float right = dip2px(8);
        // The text and the triangle after it are centred as one block: the text starts half of
        // (text width + 8dp) left of the centre.
        canvas.drawText(date, width / 2 - (dateWidth + right) / 2f, FontCY(centerY, fontPaint), fontPaint);
        path.reset();
        // A right-pointing triangle, 12dp tall and 8dp wide, whose left side sits at the right end
        // of the text.
        path.moveTo(width / 2 + dateWidth / 2f - right / 2f, centerY - dip2px(6));
        path.lineTo(width / 2 + dateWidth / 2f - right / 2f, centerY + dip2px(6));
        path.lineTo(width / 2 + dateWidth / 2f + right / 2f, centerY);
        path.close();
        canvas.drawPath(path, shapePaint);
        shapePaint.setStrokeCap(Paint.Cap.BUTT);

        //星期几
        shapePaint.setColor(Color.parseColor("#35cdfe"));
        flagY += rowHeight;
        centerY = flagY + rowHeight / 2;
        // Draws the lines above and below the weekday row.
        canvas.drawLine(0, flagY, width, flagY, shapePaint);
        canvas.drawLine(0, rowHeight + flagY, width, rowHeight + flagY, shapePaint);
        fontPaint.setTextSize(dip2px(14));
        String[] weekString = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        for (int i = 0; i < 7; i++) {
            // Each column is width/7 wide and width/14 is half a column, so each label is centred
            // in column i.
            canvas.drawText(weekString[i], width / 14 - fontPaint.measureText(weekString[i]) / 2f + width * i / 7, FontCY(centerY, fontPaint), fontPaint);
            // Vertical dividers are drawn only between columns, not at the outer edges.
            if (i > 0)
                canvas.drawLine(width / 7 * i, flagY, width / 7 * i, rowHeight + flagY, shapePaint);
        }

        //所有日期
        fontPaint.setTextSize(textSize);
        shapePaint.setColor(Color.parseColor("#dcdcdc"));
        flagY += rowHeight;
        centerY = flagY + rowHeight / 2;
        for (int i = 0; i < list.size(); i++) {

            Map<String, Object> map = list.get(i);
            // week runs 1 to 7 from Sunday, so number - 1 is the column index.
            number = Integer.parseInt(map.get("week").toString());
            boolean isAttend = Boolean.parseBoolean(map.get("attend").toString());
            // The label comes from the list index; since resetData adds days in order from 1, this
            // equals the stored "day".
            String day = String.valueOf(i + 1);

            //打钩
            if (isAttend) {

                int ll = dip2px(8);
                int cx = width / 14 + (number - 1) * width / 7;
                // The tick is a 16dp square centred on the column, with its centre 13dp below the
                // row's middle.
                Drawable image = getResources().getDrawable(R.drawable.find_attend_hook);
                image.setBounds(cx - ll, centerY - ll + dip2px(13), cx + ll, centerY + ll + dip2px(13));
                image.draw(canvas);

                // Ticked days use grey text so the tick stands out.
                fontPaint.setColor(Color.parseColor("#b5b5b5"));

            } else {
                fontPaint.setColor(textColor);
            }

            canvas.drawText(day, width / 14 - fontPaint.measureText(day) / 2f + (number - 1) * width / 7, FontCY(centerY, fontPaint), fontPaint);

            //横虚线
            if (number == 7) {

                flagY += rowHeight;
                centerY = flagY + rowHeight / 2;
                int length = dip2px(3);
                int nap = dip2px(3);
                for (int j = 0; j < width / (nap + length); j++)
                    canvas.drawLine((nap + length) * j, flagY, (nap + length) * j + length, flagY, shapePaint);

            } else if (i == list.size() - 1) {

                flagY += rowHeight;
                centerY = flagY + rowHeight / 2;
                int length = dip2px(3);
                int nap = dip2px(3);
                for (int j = 0; j < width / (nap + length); j++)
                    canvas.drawLine((nap + length) * j, flagY, (nap + length) * j + length, flagY, shapePaint);

            }

        }

        //尾部下拉按钮
        Drawable image = getResources().getDrawable(R.drawable.find_attend_bottom);
        image.setBounds(width - rowHeight, flagY, width, flagY + rowHeight + 3);
        image.draw(canvas);
        flagY += rowHeight;

        //分割线
        shapePaint.setColor(Color.parseColor("#dbdada"));
        canvas.drawLine(0, flagY, width, flagY, shapePaint);
        shapePaint.setColor(Color.parseColor("#a0e1e0e0"));
        canvas.drawLine(0, flagY + 1, width, flagY + 1, shapePaint);
        shapePaint.setColor(Color.parseColor("#80e7e7e7"));
        canvas.drawLine(0, flagY + 2, width, flagY + 2, shapePaint);
        shapePaint.setColor(Color.parseColor("#60edeced"));
        canvas.drawLine(0, flagY + 3, width, flagY + 3, shapePaint);
        shapePaint.setColor(Color.parseColor("#30f0f0f0"));
        canvas.drawLine(0, flagY + 4, width, flagY + 4, shapePaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the header row, the top rowHeight pixels, starts a press; the strict
                // comparisons exclude the edges.
                if (0 < event.getX() && event.getX() < width && 0 < event.getY() && event.getY() < rowHeight) {
                    isTouch = true;
                } else handled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouch) {
                    if (0 < event.getX() && event.getX() < width && 0 < event.getY() && event.getY() < rowHeight) {
                    } else {
                        isTouch = false;
                        // Leaving the header row drops the press, so the following ACTION_UP does
                        // not call the listener.
                        handled = false;
                    }
                } else handled = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isTouch) {
                    // Fires only when the press began in the header row and never left it.
                    if (listener != null) listener.onClickJpCalendarView(this);
                    isTouch = false;
                } else handled = false;
                break;
            default:
                // Other actions, such as ACTION_CANCEL, get View's default handling.
                handled = super.onTouchEvent(event);
                break;
        }

        return handled;
    }

    /**
     * 下拉日历事件
     */
    public void setOnClickJpCalendarViewListener(onClickJpCalendarViewListener l) {
        listener = l;
    }

    /**
     * Rebuilds the month from the new date with no check-in data, so any ticks are cleared.
     */
    public void setDate(Date date) {
        this.date = date;
        resetData(null);
    }

    /**
     * Keeps the current month; each entry is a "yyyy-MM-dd HH:mm:ss" String or a Long in
     * milliseconds, and only entries in the shown month tick a day.
     */
    public void setData(List<Object> list) {
        resetData(list);
    }

    /**
     * No redraw is requested; the new size appears on the next draw, as does the colour set below.
     */
    public void setTextSize(int size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public interface onClickJpCalendarViewListener {

        void onClickJpCalendarView(JpCalendarView view);

    }

}
