/*
 * Builds a share dialog with three tappable rows, for WeChat, QQ and SMS. Each row has its own
 * listener. A tap shows a toast, runs the matching send method and then closes the dialog. The SMS
 * path opens the messaging app with a resource text plus the user id filled in. The WeChat and QQ
 * paths pass the work to WXShareUtil and QQShareUtil.
 */
package com.obvovik.xiaoyulian.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.obvovik.net.DataServiceListener;
import com.obvovik.util.DebugUtil;
import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.setting.Setting;

import org.apache.http.client.methods.HttpRequestBase;

public class dialog_share2friend extends AlertDialog implements DataServiceListener {

    /**
     * One row per share target; init binds each to a myOCL, which tells them apart by view id.
     */
    private LinearLayout ll_wx, ll_qq, ll_sms;

    /**
     * Filled in init and read when the SMS row is tapped to build the message text.
     */
    private Resources res;
    private WXShareUtil wxshare;
    /**
     * Kept from the constructor and handed to QQShareUtil, while the other paths use getContext().
     */
    private Context context;

    public dialog_share2friend(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(true);
        // The content view has to be set before init, because init looks up the rows with
        // findViewById.
        getWindow().setContentView(R.layout.dialog_share2friend);
        init();
    }

    private void init() {
        res = getContext().getResources();
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
        ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
        ll_sms = (LinearLayout) findViewById(R.id.ll_sms);
        ll_wx.setOnClickListener(new myOCL());
        ll_qq.setOnClickListener(new myOCL());
        ll_sms.setOnClickListener(new myOCL());
        LinearLayout ll_mian = (LinearLayout) findViewById(R.id.ll_main);
        LayoutParams params = ll_mian.getLayoutParams();
        int width = ScreenUtility.getSreenWidth(getContext());
        // Width is the screen width minus 120, so a 1080-pixel-wide screen gives 960.
        params.width = width - 120;
    }

    // 短信分享
    private void SendSMS(Context mContext, String SMStext) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.putExtra("sms_body", SMStext);
        it.setType("vnd.android-dir/mms-sms");
        mContext.startActivity(it);
    }

    // QQ分享
    private void SendQQMsg() {
        new QQShareUtil(null, context).Share2QQFriend(250);
    }

    // 微信分享
    private void SendWXMsg() {
        wxshare = WXShareUtil.getInstance(getContext());
        wxshare.CheckIsSupport(0);
    }

    @Override
    public void sendMessage(Message msg) {

    }

    @Override
    public void setHttpHeader(HttpRequestBase req) {

    }

    private class myOCL implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_wx:
                    DebugUtil.ShowToast(getContext(), "微信");
                    SendWXMsg();
                    break;
                case R.id.ll_qq:
                    DebugUtil.ShowToast(getContext(), "QQ");
                    SendQQMsg();
                    break;
                case R.id.ll_sms:
                    DebugUtil.ShowToast(getContext(), "短信");
                    // The numeric user id is appended right after the resource text, with no
                    // separator, so id 123 adds "123" to the end.
                    String userid = String.valueOf(new Setting(getContext()).getUserId());
                    SendSMS(getContext(), res.getString(R.string.str_share_smstext) + userid);
                    break;
                default:
                    break;
            }
            // Runs after every tap, including unknown ids, so the dialog always closes once a row
            // is tapped.
            dismiss();
        }
    }
}
