/*
 * Measures download speed by reading a test file on a background thread and tracking the average
 * kilobytes per second. It also samples CPU counters from /proc/stat at creation and again when a
 * report is requested. startTestSpeed resets the counters and starts a thread that runs download,
 * which updates shared fields for each chunk and posts message codes to handler, so the download
 * thread never touches JpSpeedView itself. The volatile isRun flag, cleared from key, click and
 * view callbacks, ends the read loop, and a ten-second cap also ends it. Tag 1 from the view sends
 * the average speed and the CPU percentage to the report screen, while leaving the screen returns
 * ssid and the view's speed as the result.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SpeedActivity extends BaseActivity implements JpSpeedView.onClickSpeedViewListener, View.OnClickListener {

    @Override
    protected void receiveMessage(Message msg) {
    }

    private JpSpeedView speedView;
    private String u = "http://www.ccindex.cn/testfile/resource64KB.tar?_=0.5079334089532495";
    private String url = "http://speedtest.example/api/testfile.zip";

    /**
     * Targets that download cycles through by index; after a file is fully read it moves to the
     * next entry, wrapping from the third back to the first.
     */
    private String[] urlname = {url, url, url};

    private int index = 0;
    /**
     * Incremented for each chunk whose capped speed is nonzero; reset sets it back to 1.
     */
    private int count = 1;

    private int v = 0;
    private int length;
    private long currenttime = 0;
    private long totalSize = 0;
    private long currentSize = 0;
    private long beforetime = 0;
    /**
     * Average speed in KB/s over the whole run, written by the download thread and read by handler
     * and by the report intent.
     */
    private int velocity;

    /**
     * Running sum of the capped per-chunk speeds.
     */
    private long allTime = 0;
    private long timespan;
    private long starttime;
    private long allCurrySize = 0;

    /**
     * Volatile because the UI thread clears it while the download thread checks it before counting
     * each chunk.
     */
    private volatile boolean isRun = false;

    /**
     * Codes posted by download and stop, which handler maps to view calls.
     */
    private static int Msg_start = 100;
    private static int Msg_test = 101;
    private static int Msg_stop = 102;

    /**
     * Created on the UI thread with the no-argument constructor, so it runs on that thread's
     * looper; the view reads velocity when Msg_test arrives.
     */
    Handler handler = new Handler() {
        // 打下载包测试
        public void handleMessage(Message msg) {
            if (msg.what == Msg_start) {
                speedView.startTest();
            } else if (msg.what == Msg_test) {
                speedView.setSpeed(velocity);
            } else if (msg.what == Msg_stop) {
                speedView.stopTest();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_main_activity);

        initNavigationBar();
        initView();

        // Baseline CPU counters for the usage figure computed in onClickSpeedView; if /proc/stat
        // could not be read, the map is empty and both baselines stay 0.
        Map<String, Long> map = readUsage();
        if (map.containsKey("totalCpu")) {
            startCpu = map.get("totalCpu");
            startIdle = map.get("currIdle");
        }
    }

    private void initNavigationBar() {
        getTopBarHandler().Init();
        getTopBarHandler().setMidTitle("网速测试");
        
        findViewById(R.id.btn_topmenu_left).setOnClickListener(this);
    }

    private void initView() {
        speedView = (JpSpeedView) findViewById(R.id.speedview);
        speedView.setOnClickSpeedViewListener(this);
    }

    /*
     * 重置所有变量
     */
    private void reset() {
        index = 0; // 下载地址的下标
        count = 1;
        v = 0;
        velocity = 0;
        starttime = 0;
        timespan = 0;
        currenttime = 0;
        totalSize = 0;
        currentSize = 0;
        beforetime = 0;
        length = 0;
        allTime = 0;
        allCurrySize = 0;
    }

    /**
     * Resets all counters, then stamps starttime before the thread's 500 ms pause, so the pause
     * and the connection setup count toward both the ten-second cap and the average. Any exception
     * on the thread is swallowed.
     */
    public void startTestSpeed() {
        reset();

        isRun = true;
        currentSize = 0;
        starttime = System.currentTimeMillis();
        speedView.startTest();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    download(urlname[index]);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public void setSpeed(int v) {
        velocity = v;
    }

    /**
     * Clears the loop flag and posts Msg_stop; the read loop sees the flag on its next chunk.
     */
    public void stop() {
        isRun = false;
        sendMessage(Msg_stop);
    }

    /** 用于下载,获取速度 */
    public synchronized void download(String ur) {
        // Reads the stream in 200 KB chunks and updates the shared counters; when a file is fully
        // read, it calls itself for the next URL on the same thread, re-entering the synchronized
        // monitor it already holds.
        Log.d("", "ur====" + ur);
        HttpURLConnection connection = null;
        InputStream is = null;
        try {

            URL url = new URL(ur);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(4000);
            connection.setRequestMethod("GET");
            connection.setReadTimeout(4000);

            // A fresh file records its declared size; a nonzero currentSize instead asks for the
            // bytes from that offset onward through a Range header.
            if (currentSize == 0) {
                totalSize = connection.getContentLength();
            } else {
                connection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
            }

            is = connection.getInputStream();
            byte[] buffer = new byte[200 * 1024];

            // Each pass handles one read, which may return fewer bytes than the buffer holds.
            for (length = -1; (length = is.read(buffer)) != -1;) {
                if (isRun) {
                    currentSize += length;
                    allCurrySize += length;

                    // The first chunk is timed from starttime and later ones from the previous
                    // read.
                    if (currenttime == 0) {
                        beforetime = starttime;
                    } else {
                        beforetime = currenttime;
                    }
                    currenttime = System.currentTimeMillis();
                    timespan = currenttime - beforetime;
                    // A zero span, from two reads in the same millisecond, is skipped so the
                    // per-chunk rate stays finite; since beforetime is never earlier than
                    // starttime, a nonzero span also keeps the elapsed time below positive.
                    if (timespan != 0) {
                        // After 10000 ms the test posts stop and returns, and finally closes the
                        // stream.
                        if (currenttime - starttime > 10000) {
                            sendMessage(Msg_stop);
                            return;
                        }
                        // Per-chunk KB/s, where any rate of 3000 or more is replaced by 1500:
                        // 102400 bytes in 20 ms gives 5000, so v becomes 1500, while 51200 bytes
                        // in 50 ms gives 1000.
                        if ((int) (length * 1000.0 / timespan / 1024.0) >= 3000) {
                            v = 1500;
                        } else {
                            v = (int) (length * 1000.0 / timespan / 1024.0);
                        }
                        allTime += v;

                        // 网速削到平均
                        velocity = (int) (allCurrySize * 1000.0 / (currenttime - starttime) / 1024.0);
                        if (v != 0) {
                            count++;
                        }
                        // Posted after velocity is recomputed as total bytes over total elapsed
                        // time: 2048000 bytes after 4000 ms gives 500 KB/s.
                        sendMessage(Msg_test);
                    }
                    // getContentLength returns -1 when the size is unknown, so the totalSize check
                    // keeps such a file from counting as finished, and it is read to its end.
                    if (totalSize > 0 && currentSize >= totalSize) {
                        // Moves to the next URL, wrapping 2 back to 0, and clears currentSize so
                        // the next call records that file's size afresh.
                        index++;
                        if (index >= 3) {
                            index = 0;
                        }
                        currentSize = 0;
                        // Closed before the recursive call, so one connection is open at a time.
                        is.close();
                        connection.disconnect();
                        download(urlname[index]);
                        return;
                    }
                } else {
                    // The flag was cleared, so the loop stops and the view is told.
                    sendMessage(Msg_stop);
                    return;
                }
            }
        } catch (UnknownHostException e) {
            // Every failure ends the test through HandleError, which calls stop; the text passed
            // in is not displayed.
            HandleError("网络无法访问！");
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
            HandleError("连接服务器失败！");
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            HandleError("连接服务器超时！");
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            HandleError("服务器访问超时！");
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            HandleError("无法找到该文件！");
            e.printStackTrace();
        } catch (Exception e) {
            HandleError("下载失败,请重试");
            e.printStackTrace();
        } finally {
            // Releases the stream and connection on every exit, including the ten-second and stop
            // returns.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Posts a new Message each time, so the view calls run on the handler's thread rather than the
     * caller's.
     */
    private void sendMessage(int what) {
        Message m = new Message();
        m.what = what;
        handler.sendMessage(m);
    }

    private void HandleError(String error) {
        stop();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys other than back pass straight through.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        // Stops the download loop and sets as the result the ssid from the launching intent and
        // the view's speed; default back handling then continues.
        isRun = false;
        Intent intent = new Intent();
        intent.putExtra("ssid", this.getIntent().getStringExtra("ssid"));
        intent.putExtra("speed", speedView.getSpeed());

        setResult(Activity.RESULT_OK, intent);

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Any click stops the test; only the left top-bar button returns the result and closes the
        // screen.
        isRun = false;
        switch (v.getId()) {
            case R.id.btn_topmenu_left:
                Intent intent = new Intent();
                intent.putExtra("ssid", this.getIntent().getStringExtra("ssid"));
                intent.putExtra("speed", speedView.getSpeed());

                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Cumulative tick counters from /proc/stat; onCreate sets the start values and the report tap
     * sets the end values.
     */
    private long startCpu;
    private long startIdle;
    private long endCpu;
    private long endIdle;
    private double useCPU;

    public Map<String, Long> readUsage() {
        String line = null;
        Map<String, Long> usageMap = new HashMap<String, Long>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            // 第一行为汇总的 "cpu  ..." 行
            line = reader.readLine();

            reader.close();
            // The aggregate line begins "cpu" followed by two spaces, so split(" ") leaves an
            // empty token at index 1 and the counters start at 2: user, nice, system, idle,
            // iowait, irq, softirq, with idle at 5. For "cpu  100 0 50 800 20 5 5" the total is
            // 980 and idle is 800.
            String[] cpuDataInfo = line.split(" ");
            long totalCpu = Long.parseLong(cpuDataInfo[2]) + Long.parseLong(cpuDataInfo[3]) + Long.parseLong(cpuDataInfo[4]) + Long.parseLong(cpuDataInfo[5]) + Long.parseLong(cpuDataInfo[6]) + Long.parseLong(cpuDataInfo[7])
                    + Long.parseLong(cpuDataInfo[8]);
            long currIdle = Long.parseLong(cpuDataInfo[5]);
            usageMap.put("totalCpu", totalCpu);
            usageMap.put("currIdle", currIdle);
            Log.d("Jpwang", "cpu====" + totalCpu + ",idle======" + currIdle);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Empty when the file could not be read.
        return usageMap;
    }

    @Override
    public void onClickSpeedView(int tag) {

        // Tags from JpSpeedView: 1 opens the report, 2 starts a test, and 3 clears isRun so the
        // loop posts stop on its next chunk.
        switch (tag) {
            case 1:
                Map<String, Long> map = readUsage();
                endCpu = map.get("totalCpu");
                endIdle = map.get("currIdle");

                // Busy share of the elapsed ticks: with start 1000/800 and end 1500/1100
                // (total/idle), (500 − 300) / 500 × 100 gives 40.
                useCPU = (float) (endCpu - startCpu - (endIdle - startIdle)) * 1.0f / (float) (endCpu - startCpu) * 100;
                Intent intent = new Intent(this, Home_cheack_report_Activity.class);
                intent.putExtra("cpu", useCPU);
                intent.putExtra("netspeed", velocity);
                this.startActivity(intent);

                break;
            case 2:
                startTestSpeed();
                break;
            case 3:
                isRun = false;
                break;

            default:
                break;
        }
    }
}
