/*
 * Runs a step-by-step network check and shows each step's result as a text label and a status
 * icon. checkWIFI starts each run: it clears the screen, then tests whether the current SSID
 * matches. On a match it shows the signal and asks the network to reach the internet. The reply
 * comes back through receiveMessage to tryInternets. On success that looks up the proxy node and
 * then sends one server request, whose reply doResult turns into the final summary. When the SSID
 * does not match, every step is marked failed. The counters, the start time and the wifi flag are
 * shared across these calls, and reInitViewProperty resets them at the start of each run.
 */
package com.obvovik.xiaoyulian.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.util.XiaoyuTimer;
import com.obvovik.widget.jp.JpLinearGradient;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.CheckServerManagerRequest;
import com.obvovik.xiaoyulian.dataservice.NetWorkManagerRequest;
import com.obvovik.xiaoyulian.dataservice.ReportManagerRequest;
import com.obvovik.xiaoyulian.proxynodeconfig.ProxyNodeInfo;
import com.obvovik.xiaoyulian.proxynodeconfig.Serverips;
import com.obvovik.xiaoyulian.proxynodeconfig.xiaoyuNode;
import com.obvovik.xiaoyulian.wifi.XiaoyuWifiManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 网络诊断
 */
public class CheckInternetActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Each text view pairs with the image view of the same prefix, which shows that step's status
     * icon.
     */
    private TextView wifi_linked_txt, wifi_signal_txt, check_luyou_txt,
            internet_name_txt, other_internet_txt;

    /**
     * add_check_bg carries the spinning animation, and check_resoult is the icon for the overall
     * result.
     */
    private ImageView wifi_linked_img, wifi_signal_img, check_luyou_img,
            internet_name_img, other_internet_img, add_check_bg,check_resoult;
    private Button check_btn;
    private TextView check_wifi_txt;
    private Animation myAnimation;
    private JpLinearGradient shadowview;
    private Resources res;

    private NetWorkManagerRequest netWorkRequest = null;
    private CheckServerManagerRequest mCheckServerManagerRequest = null;

    /**
     * These ids are passed to the requests and come back as msg.what, which is how receiveMessage
     * routes each reply.
     */
    private final int MESSAGE_OTHERINTERNETSERVER = 2045;   // 其它服务器
    private final int MESSAGE_TRYTOINTERNET = 2047;      // 尝试连接外网服务器

    /**
     * requestcount is set to 1 before the server request and lowered in doResult, where zero ends
     * the run; visitsuccesscount counts successful replies since the last reset.
     */
    private int requestcount = 0,visitsuccesscount=0;
    private boolean issuccess = true;
    private XiaoyuTimer useTimeTimer = new XiaoyuTimer();
    private long useTime =0 ;
    WifiInfo wifiInfo;
    private XiaoyuWifiManager xiaoyuWifiManager = null;
    /**
     * Written by recordTimeLong in start mode and read in end mode to get the elapsed
     * milliseconds.
     */
    private long recordStartTime = 0;
    /**
     * onActivityResult clears this when resultCode is 1, so the next onResume skips the check;
     * onResume then sets it back to true, so only one resume is skipped.
     */
    private boolean isrequest = true;
    /**
     * Set by checkWIFI on an SSID match and read in doResult to choose the final message.
     */
    private boolean isConnectXiaoyuWifi = false;
    private RelativeLayout layout;
    private ReportManagerRequest reportManagerRequest = null;

    public void FunctionUse(String fid) {
        if (reportManagerRequest == null) {
            reportManagerRequest = new ReportManagerRequest(this);
        }
        // The report request is created once and reused; the leading 0 is passed through
        // unchanged.
        reportManagerRequest.functionUse(0, fid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_internet);
        initViews();
        initNavigationBar();
        isrequest = true;
    }

    private void initNavigationBar() {
        getTopBarHandler().setMidTitle("网络诊断");
    }

    @Override
    protected void receiveMessage(Message msg) {
        if (msg.what == MESSAGE_OTHERINTERNETSERVER) {
            doResult(msg, "外网连接");

        }else if (msg.what == MESSAGE_TRYTOINTERNET) {
             tryInternets(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isrequest) {
            // For any state other than 0, 2 or 4 the check runs at once; for those three values it
            // waits for the timer below.
            if (xiaoyuWifiManager.checkWifiState() != 2
                    && xiaoyuWifiManager.checkWifiState() != 0
                    && xiaoyuWifiManager.checkWifiState() != 4) {
                checkWIFI();
            }else{
                // 状态未稳定时每秒重试检测，最多约40次
                useTime = 0;
                // Stops any earlier timer first, so that two timers never poll at once after
                // repeated resumes.
                useTimeTimer.stopTimer();
                useTimeTimer.startTimer(new XiaoyuTimer.XiaoyuTimerListener() {
                    @Override
                    public void onTimerRun(XiaoyuTimer timer) {
                        useTime++;
                        // The timer stops once the state leaves 0, 2 and 4, or when useTime
                        // reaches 41, and checkWIFI() then runs once on that tick.
                        int state = xiaoyuWifiManager.checkWifiState();
                        if (useTime > 40 || (state != 2 && state != 0 && state != 4)) {
                            useTimeTimer.stopTimer();
                            checkWIFI();
                        }
                    }
                },0,1000);
            }
        }
        isrequest = true;
    }

    @Override
    protected void onDestroy() {
        // Stops the polling so the timer cannot call checkWIFI once the activity is destroyed.
        useTimeTimer.stopTimer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_btn: // 重新检测
                checkWIFI();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 has an effect; every other result leaves the next onResume to run the
        // check as usual.
        switch (resultCode){
            case 1:
                isrequest = false;
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        issuccess = true;
        wifi_linked_txt = (TextView) findViewById(R.id.wifi_linked_txt);
        wifi_signal_txt = (TextView) findViewById(R.id.wifi_signal_txt);

        check_luyou_txt = (TextView) findViewById(R.id.check_luyou_txt);
        internet_name_txt = (TextView) findViewById(R.id.internet_name_txt);
        other_internet_txt = (TextView) findViewById(R.id.other_internet_txt);
        check_wifi_txt = (TextView) findViewById(R.id.check_wifi_txt);

        wifi_linked_img = (ImageView) findViewById(R.id.wifi_linked_img);
        wifi_signal_img = (ImageView) findViewById(R.id.wifi_signal_img);
        check_luyou_img = (ImageView) findViewById(R.id.check_luyou_img);
        internet_name_img = (ImageView) findViewById(R.id.internet_name_img);
        other_internet_img = (ImageView) findViewById(R.id.other_internet_img);
        add_check_bg = (ImageView) findViewById(R.id.cheack_bg);
        check_resoult = (ImageView) findViewById(R.id.check_resoult);

        check_btn = (Button) findViewById(R.id.check_btn);
        check_btn.setOnClickListener(this);
        layout = (RelativeLayout)findViewById(R.id.RelativeLayout2);

        // 网络诊断动画
        myAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        myAnimation.setDuration(5000);

        // Created here, and onCreate runs before onResume, so the manager exists when onResume
        // first reads the wifi state.
        xiaoyuWifiManager = new XiaoyuWifiManager(this);
        shadowview  = (JpLinearGradient)findViewById(R.id.shadowview);
        res = getResources();
        shadowview.setStartColor(res.getColor(R.color.cl_shadow_sell_start));
        shadowview.setEndColor(res.getColor(R.color.cl_shadow_sell_end));
    }

    private CheckServerManagerRequest getCheckServerManagerRequest() {
        if (mCheckServerManagerRequest == null) {
            mCheckServerManagerRequest = new CheckServerManagerRequest(this);
        }
        return mCheckServerManagerRequest;
    }

    /**
     * Clears both counters, the wifi flag and every label and icon, shows the progress layout and
     * hides the retry button, so that a retry starts from a blank state.
     */
    private void reInitViewProperty() {
        visitsuccesscount = 0;
        isConnectXiaoyuWifi = false;
        wifi_linked_txt.setText("");// WIFI连接
        wifi_signal_txt.setText("");

        check_luyou_txt.setText("");
        internet_name_txt.setText("");// 外网连接信息
        other_internet_txt.setText("");
        check_wifi_txt.setText("");
        check_resoult.setBackgroundResource(0);
        layout.setVisibility(View.VISIBLE);
        check_btn.setVisibility(View.GONE);

        wifi_linked_img.setBackgroundResource(0);
        wifi_signal_img.setBackgroundResource(0);

        check_luyou_img.setBackgroundResource(0);
        internet_name_img.setBackgroundResource(0);
        other_internet_img.setBackgroundResource(0);
        Log.d("", "reinitviewproperty------------------------------------");
    }
    
    /**
     * Returns false in every case, and the callers here ignore the result.
     */
    private boolean checkWIFI() {
        reInitViewProperty();
        add_check_bg.setAnimation(myAnimation);
        myAnimation.start();
      
        wifiInfo = xiaoyuWifiManager.getConnectionInfo();
        // The SSID decides the path: a match shows the signal and goes on to the internet check,
        // while no match marks every step failed.
        if (isXiaoYuWIFI(wifiInfo.getSSID())) {
                Log.d("", "==========================isexsitsXiaoYuWiFi");
                wifi_linked_txt.setText("成功");
                updateview1();
            isConnectXiaoyuWifi = true;
        } else {
                Log.d("", "==========================isnotexsitsXiaoYuWiFi");
                check_wifi_txt.setText("未检测到小娱WIFI");
                wifi_linked_txt.setText("未检测到小娱WIFI");
                updateview2();
        }
        return false;
    }
    
    /**
     * Handles the reply to MESSAGE_TRYTOINTERNET. Any non-null obj marks the router step as a
     * success and moves on to the node lookup. A null obj marks the router, node and server steps
     * as failed, hides the progress layout and shows the retry button.
     */
    private void tryInternets(Message msg) {
        if( msg.obj != null){
            JsonResult jr = (JsonResult) msg.obj;
            Log.d("","上网成功＝＝njhjh＝＝＝＝＝＝＝＝＝＝＝＝"+jr.statusOfHttp);
            if (jr != null) {
                Log.d("","上网成功＝＝＝＝＝＝＝＝＝＝＝＝＝＝");
                check_luyou_txt.setText("成功");
                check_luyou_img.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.cheack_sucess));
                // Returns early, so the final log line is written only on the failure paths.
                getXiaoyuNode1();
                return;
            } else {
                check_luyou_txt.setText("连接失败");
                check_luyou_img.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.cheack_error));
                internet_name_img.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.cheack_error));
                internet_name_txt.setText("获取失败");
                other_internet_img.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.cheack_error));
                other_internet_txt.setText("连接失败");
            }
        } else {
            check_luyou_txt.setText("连接失败");
            check_luyou_img.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.cheack_error));
            internet_name_img.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.cheack_error));
            internet_name_txt.setText("获取失败");
            other_internet_img.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.cheack_error));
            other_internet_txt.setText("连接失败");
            layout.setVisibility(View.GONE);
            check_btn.setVisibility(View.VISIBLE);
        }
        Log.d("NetCheck", "====================tryInternet");
    }

    /**
     * Marks every step failed when the SSID does not match and shows the retry button; no request
     * is sent, so doResult is not reached on this path.
     */
    private void updateview2() {
        wifi_linked_img.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.cheack_error));

        check_luyou_txt.setText("连接失败");
        check_luyou_img.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.cheack_error));

        wifi_signal_txt.setText("检测失败");
        wifi_signal_img.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.cheack_error));

        internet_name_txt.setText("获取失败");
        internet_name_img.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.cheack_error));

        other_internet_txt.setText("连接失败");
        other_internet_img.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.cheack_error));
        check_btn.setVisibility(View.VISIBLE);
    }

    private void updateview1(){
        wifi_linked_img.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.cheack_sucess));
        if(wifiInfo != null ){
            // Shows the percent from calculateSignalPercent followed by the link speed, so 80 and
            // 72 give "80% 速度：72Mbps".
            wifi_signal_txt.setText(xiaoyuWifiManager.calculateSignalPercent(wifiInfo.getRssi())
                                    + "%" + " 速度：" + wifiInfo.getLinkSpeed() + "Mbps");
            wifi_signal_img.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.cheack_sucess));
        } else {
            wifi_signal_txt.setText("0Mbps");
            wifi_signal_img.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.cheack_error));
        }

        // getXiaoyuNode1 sets the counter and start time again just before the server request, so
        // the timing in doResult covers only that later request.
        requestcount = 1;
        recordTimeLong(System.currentTimeMillis(), 0);
        check_luyou_img.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.cheack_geting));
        // Created once and reused on every retry.
        if(netWorkRequest == null) {
            netWorkRequest = new NetWorkManagerRequest(this);
        }
        netWorkRequest.tryToInternets(MESSAGE_TRYTOINTERNET);
    }

    private void doResult(Message msg, String servername) {
        requestcount--;
        // Gives the elapsed time since the last recordTimeLong start, so a start at 1000 and a
        // reply at 1350 give 350.
        long l = recordTimeLong(0, System.currentTimeMillis());
        String resultLab = l + "ms";
        // Only a JsonResult with status 200 counts as success. Any other non-null object also
        // counts as success, while a null obj counts as failure.
        if (msg.obj instanceof JsonResult) {
            JsonResult jr = (JsonResult) msg.obj;
            if (jr == null || jr.status != 200) {
                issuccess = false;
                if (jr != null && jr.message != null) {
                    resultLab = "错误代码[" + jr.status + "]" + jr.message;
                } else if (jr != null) {
                    resultLab = "[" + jr.status + "]";
                }
            } else {
                issuccess = true;
            }
        } else {
            issuccess = msg.obj != null;
        }
        if (msg.what == MESSAGE_OTHERINTERNETSERVER) {
                 // The row first shows the in-progress icon, which is then replaced by the success
                 // or error icon for this reply.
                 other_internet_img.setBackgroundDrawable(getResources().getDrawable(
                     R.drawable.cheack_geting));
                if(issuccess)
                {
                    other_internet_txt.setText("成功");
                    other_internet_img.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.cheack_sucess));
                }else{
                    other_internet_txt.setText("连接失败");
                    other_internet_img.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.cheack_error));
                }
        }
        if(issuccess)
            visitsuccesscount++;
        // Only one request is outstanding, so the first reply brings the counter to 0 and ends the
        // run.
        if (requestcount <= 0) {
            check_wifi_txt.setText("检测完毕");
            layout.setVisibility(View.GONE);
            check_btn.setVisibility(View.VISIBLE);
            check_resoult.setVisibility(View.VISIBLE);
            Log.d("","visitsuccesscount================="+visitsuccesscount);
            // visitsuccesscount is 1 only when that single reply succeeded; 0 means the server
            // check failed and leads to the problem message.
            if(visitsuccesscount != 1) {
                check_wifi_txt.setText("检测网络有问题,请稍候再试。");
                check_resoult.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
            }else{
                // The wording depends on whether checkWIFI matched the SSID in this run.
                if(isConnectXiaoyuWifi) {
                    check_wifi_txt.setText("已连接到XiaoYu WiFi\n一切正常");
                    check_resoult.setVisibility(View.GONE);
                } else {
                    check_wifi_txt.setText("未连接到xiaoyu WIFI\n服务器一切正常");
                }
            }
        }
    }

    /**
     * Works in two modes. A positive starttime stores it and returns 0. Otherwise a positive
     * endtime returns endtime minus the stored start. If both are 0 or less, it returns 0.
     */
    private long recordTimeLong(long starttime, long endtime) {
        if (starttime > 0) {
            recordStartTime = starttime;
            return 0;
        } else if (endtime > 0) {
            return endtime - recordStartTime;
        }
        return 0;
    }

    /**
     * A case-sensitive substring test for either marker. A quoted SSID such as "\"xiaoyu-5G\""
     * still matches, but "XiaoYu" alone does not.
     */
    public boolean isXiaoYuWIFI(String SSID) {
        if(TextUtils.isEmpty(SSID))
            return false;
        // indexOf returns -1 when the marker is absent, so any position from 0 up counts as a
        // match.
        if (SSID.indexOf("xiaoyu") >= 0 || SSID.indexOf("@XiaoYu-WiFi") >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public void getXiaoyuNode1() {
        xiaoyuNode xiaoyuNode1=new xiaoyuNode(this);
        xiaoyuNode1.getXiaoYuNodeInfo(new xiaoyuNode.NodeCallback(){
            @Override
            public void onFailure(String message) {
                Log.i("MainTabActivity","获取网点信息失败！...................."+message);
                internet_name_txt.setText("获取失败");
                internet_name_img.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.cheack_error));
                other_internet_txt.setText("获取失败");
                other_internet_img.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.cheack_error));

            }

            @Override
            public void getServerSuccess(ProxyNodeInfo info) {
                XYApplication app = (XYApplication) getApplication();
                Log.d("getXiaoyuNodeInfo", "getXiaoyuNodeInfo###########################");

                // A node name is saved only when it is present and is not "default-node", in any
                // letter case; otherwise the node saved earlier stays in use.
                if(info!=null && info.getProxy_node()!=null){
                    Log.i("MainTabActivity","获取网点信息成功！...................."+info.getProxy_node());
                    if(!info.getProxy_node().equalsIgnoreCase("default-node")){
                        app.getSetting().setProxyNode(info.getProxy_node());
                        if(info.getServer_ips()!=null){
                            List<Serverips> spes= info.getServer_ips();
                            if(spes.size()>0){
                                Serverips serverips=spes.get(0);
                            }
                        }
                    }
                }

                // The saved node becomes the single push tag, with '-' replaced by '_', so "bj-01"
                // becomes "bj_01". Any exception is ignored so that the check can continue.
                try{
                    Set<String> tages=new HashSet<String>();
                    String tagStr = app.getSetting().getProxyNode();
                    if(tagStr!=null){
                        tagStr = tagStr.replace("-", "_");
                    }
                    tages.add(tagStr);
                    JPushInterface.setTags(CheckInternetActivity.this, tages, null);
                }catch (Exception e){

                }
                internet_name_txt.setText(getSetting().getProxyNode());
                internet_name_img.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.cheack_sucess));

                other_internet_img.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.cheack_geting));
                // Sets the counter to 1 and restarts the clock right before the server request,
                // which doResult then measures and counts.
                requestcount = 1;
                recordTimeLong(System.currentTimeMillis(), 0);
                getCheckServerManagerRequest().OtherInternetServer(MESSAGE_OTHERINTERNETSERVER);
            }
        });
    }
}
