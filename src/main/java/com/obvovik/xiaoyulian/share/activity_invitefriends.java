/*
 * Invite-friends screen offering three channels: SMS, QQ and WeChat. Clicks are throttled by
 * PreventFastClickUtil first. SMS opens the messaging app with a template text ending in the user
 * id. QQ starts a QQShareUtil with message code 250, and WeChat shares to a contact through
 * WXShareUtil. receiveMessage handles Messages carrying a JsonResult, including code 250 used for
 * QQ.
 */
package com.obvovik.xiaoyulian.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.net.DataServiceListener;
import com.obvovik.util.DebugUtil;
import com.obvovik.util.lt.PreventFastClickUtil;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.setting.Setting;

import org.json.JSONArray;

public class activity_invitefriends extends BaseActivity implements DataServiceListener{

	private WXShareUtil wxshare;
	
	private final String tag = "activity_invitefriends";
	
	private JSONArray ja;
	private JsonResult jr;
	
	private LinearLayout ll_wx,ll_qq,ll_sms;
	private TextView tv_text;
	private Resources res;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriends);
		init();
		initNavigationBar();
	}

	private void init() {
		res = getResources();
		this.ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
		this.ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
		this.ll_sms = (LinearLayout) findViewById(R.id.ll_sms);
		
		
		this.tv_text = (TextView) findViewById(R.id.tv_text);
		
		this.ll_wx.setOnClickListener(new myOCL());
		this.ll_qq.setOnClickListener(new myOCL());
		this.ll_sms.setOnClickListener(new myOCL());
		
		
		// The span runs from str.length() - 2 to str.length(), so only the final two characters,
		// the number 50, are coloured. The suffix appended afterwards stays unstyled.
		String str = "每成功邀请一个好友注册，立即获得50";
		SpannableString ss = new SpannableString(str);
        Resources res = getResources();
        ss.setSpan(new ForegroundColorSpan(res.getColor(R.color.cl_themeblue)),//添加颜色值
        		   str.length() - 2, str.length(),
                   Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//最后两个字符显示为指定颜色
        
        tv_text.append(ss);
        tv_text.append("积分");

	}

	private void initNavigationBar() {
		_topbar.Init();
		_topbar.setMidTitle("邀请好友");
		_topbar.setLeftButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private class myOCL implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// A fast repeat tap only shows a message and starts no share.
			if(PreventFastClickUtil.isFastDoubleClick()){
				showMessage("喝杯咖啡，休息下再来吧！");
			}
			else{
				switch(view.getId()){
					case R.id.ll_sms:	
						// The user id from Setting is appended to the SMS template text.
						String id = String.valueOf(new Setting(activity_invitefriends.this).getUserId());
						SendSMS(activity_invitefriends.this, res.getString(R.string.str_share_smstext) + id);
						break;
					case R.id.ll_qq:
						SendQQMsg();
						break;
					case R.id.ll_wx:
						SendWXMsg();
						break;
				}
			}
		}
	}

	private void SendSMS(Context context, String SMStext) {  
	    Intent it = new Intent(Intent.ACTION_VIEW);  
	    it.putExtra("sms_body", SMStext);  
	    it.setType("vnd.android-dir/mms-sms");  
	    context.startActivity(it);  
	}  
	
	private void SendQQMsg() {
		// A new QQShareUtil is made on each tap, with this activity as both listener and context.
		// QQShareUtil later casts that context to Activity.
		QQShareUtil qqshare = new QQShareUtil(this,this);
		qqshare.Share2QQFriend(250);
	}
	
	private void SendWXMsg() {
		wxshare = WXShareUtil.getInstance(this);
		// Flag 0 sends to a WeChat contact rather than to Moments.
		wxshare.CheckIsSupport(0);
	}	
	
	@Override
	protected void receiveMessage(Message msg) {
		
		cancelProgressDialog();
		
		DebugUtil.d(TAG, "MSG ID：" + msg.what);
		jr = (JsonResult) msg.obj;
		if(jr == null){
			showMessage("内部错误，请稍后再试！");
			return;
		}
		else{
			DebugUtil.d(tag,"JsonResult:" + jr.toString());
			// Any status other than 200 shows the message, or a generic text when the message is
			// empty, with the status appended.
			if (jr.status != 200) {
				if (!TextUtils.isEmpty(jr.message)) {
					showMessage(jr.message + "ErrorCode:" + jr.status);
				} else {
					showMessage("某个地方出现了错误！" + "ErrorCode:" + jr.status);
				}
			} 
			else { // 200状态
				if (jr.data != null) {
					DebugUtil.d(TAG, "jr.data：" + jr.data.toString());
				} else {
					DebugUtil.d(TAG, "jr.data is null");
				}
			
				switch (msg.what) {
					case  250:
						// The QQ results built in QQShareUtil carry code 0, not 200, so for what
						// 250 their message is always shown. An example is the not-installed
						// notice or the success text.
						if (jr.code != 200) {
							showMessage(jr.message);
						}
						break;
					default:break;
				}
			}
		}	
	}
}
