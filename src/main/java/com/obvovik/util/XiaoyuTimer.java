/*
 * Repeats a listener callback on a Handler: startTimer posts the first tick after startDelay, and
 * each tick then reposts itself every delayMillis until stopTimer removes it. For example,
 * startTimer(l, 500, 1000) fires at 500, 1500 and 2500 ms.
 */
package com.obvovik.util;

import android.os.Handler;

/**
 * 计时器
 */
public class XiaoyuTimer {
    private XiaoyuTimerListener xiaoyuTimerListener;

    /**
     * A Handler created at field initialization binds to the constructing thread's Looper, and
     * ticks run on that thread.
     */
    private Handler timer = new Handler();
    /**
     * Counts ticks rather than seconds, and it stays 0 only until the first tick.
     */
    private int secondsPassed = 0;
    private long delayMillis = 1000;

    /**
     * 必须要调用的方法， 启动定时器
     */
    public void startTimer(XiaoyuTimerListener timerListener, long startDelay, long delayMillis) {
        this.xiaoyuTimerListener = timerListener;
        this.delayMillis = delayMillis;

        // A running timer is not restarted; a new listener and interval take effect from the next
        // repost.
        if (secondsPassed == 0) {
            timer.removeCallbacks(updateTimeElasped);
            timer.postDelayed(updateTimeElasped, startDelay);
        }
    }

    /**
     * 必须要调用的方法，停止计时器
     */
    public void stopTimer() {
        xiaoyuTimerListener = null;
        secondsPassed = 0;
        timer.removeCallbacks(updateTimeElasped);
    }

    private Runnable updateTimeElasped = new Runnable() {
        public void run() {
            ++secondsPassed;
            if (null != xiaoyuTimerListener) {
                xiaoyuTimerListener.onTimerRun(XiaoyuTimer.this);
            }
            // Keeps at most one pending tick so that repeated runs never stack.
            timer.removeCallbacks(this);
            // 每 delayMillis 毫秒执行一次
            timer.postDelayed(updateTimeElasped, delayMillis);
        }
    };

    /**
     * 每次计时执行时的回调方法
     */
    public interface XiaoyuTimerListener {
        public void onTimerRun(XiaoyuTimer timer);
    }
}
