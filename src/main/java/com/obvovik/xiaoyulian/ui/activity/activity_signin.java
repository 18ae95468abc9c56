/*
 * Runs the daily sign-in screen: it shows total points, the consecutive and total sign-in counts
 * and a web page of rules, and lets the user sign in once a day. onCreate fires two requests whose
 * replies reach receiveMessage. The MSG_ISSIGNINED reply sets state, which both the button label
 * and the click handler read. A successful sign-in updates the counts locally, asks for the total
 * points again, shows a dialog and broadcasts action_1000.
 */
package com.obvovik.xiaoyulian.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.net.DataServiceListener;
import com.obvovik.util.DebugUtil;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.SigninRequest;
import com.obvovik.xiaoyulian.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;

/** 签到界面 **/
public class activity_signin extends BaseActivity implements
		DataServiceListener {

	private TextView tv_totalpoints, tv_continuous, tv_total;
	private LinearLayout ll_signlog;
	private WebView wv_explain;
	private Button bt_signin;
	private SigninRequest request;
	private Resources res;
	private int color_num;
	private Intent intent;
	private String tag = "activity_signin";
	private int state = 1;// 0可以签到,-1已经签到,1未获取状态
	private final int MSG_BASE = 0X0FA;// 250
	private final int MSG_TOTALPOINTS = MSG_BASE + 1;
	private final int MSG_SIGINLOG = MSG_BASE + 2;
	private final int MSG_SIGNIN = MSG_BASE + 3;
	private final int MSG_ISSIGNINED = MSG_BASE + 4;
	private JsonResult js;
	/**
	 * Kept across replies so a successful sign-in can add 1 to the total without asking the server
	 * again.
	 */
	private int int_continuous = 0, int_total = 0;
	JSONObject jo;
	private final String url_sigininfo = "http://campaign.signin-host.example/manager/sign/sign_desc.html";
	final Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelProgressDialog();
		}
	};

	/**
	 * Null results and statuses other than 200 stop here with a message, so the switch only sees
	 * successful replies.
	 */
	@Override
	protected void receiveMessage(Message msg) {

		cancelProgressDialog();
		DebugUtil.d(TAG, "MSG ID：" + msg.what);
		js = (JsonResult) msg.obj;
		if (null == js) {
			showMessage("请求出现异常，请稍后再试！");
			return;
		}
		DebugUtil.d(tag, "JsonResult:" + js.toString());
		if (js.status != 200) {
			if (!TextUtils.isEmpty(js.message)) {
				showMessage(js.message + "ErrorCode:" + js.status);
			} else {
				showMessage("某个地方出现了错误！ErrorCode:" + js.status);
			}
			return;
		}

		switch (msg.what) {
		case MSG_TOTALPOINTS:
			try {
				// If data is not an Integer, the cast throws and an error dialog is shown instead
				// of the points text.
				int points = (Integer) js.data;
				setTVtext(tv_totalpoints, points);
			} catch (Exception e) {
				showErrMessage("错误提示", "服务器返回值异常！");
			}
			break;
		case MSG_ISSIGNINED:
			jo = (JSONObject) js.data;
			// allowsign true becomes state 0 and false becomes -1. The button is updated before
			// the counts are read, so a missing count key leaves the old count text in place while
			// the button is already correct.
			try {
				Boolean bl = jo.getBoolean("allowsign");
				if (bl) {
					state = 0;
				} else {
					state = -1;
				}
				setSigninButton();

				int_continuous = jo.getInt("continuesign");
				int_total = jo.getInt("signcount");
				setTVtext(tv_continuous, int_continuous);
				setTVtext(tv_total, int_total);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MSG_SIGNIN:
			if (js.status != 200) {
				showMessage(js.message);
			} else {
				//弹成功对话框			
				jo = (JSONObject) js.data;
				try {
					int continuous = jo.getInt("continuesign");
					int point = jo.getInt("intergral");
					int_continuous = continuous;
					// The total is raised locally (9 becomes 10), while the consecutive count
					// comes from the reply.
					int_total +=1;
					setTVtext(tv_continuous, int_continuous);
					setTVtext(tv_total, int_total);
					state = -1;
					setSigninButton();
					request.getTotalpoints(MSG_TOTALPOINTS);//刷总的积分
					String text = "您已连续签到" + String.valueOf(continuous)+ "次，获得"+ String.valueOf(point) + "个积分";
					showDialog(3, "签到成功", text);
					//发广播
					Intent intentbr = new Intent();
					intentbr.setAction("action_1000");
					sendBroadcast(intentbr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * init must run first: it sets res, which setTVtext reads, and the view fields that the
	 * replies update.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		init();
		initNavigationBar();
		request = new SigninRequest(this);
		request.getTotalpoints(MSG_TOTALPOINTS);
		request.isSignined(MSG_ISSIGNINED);
		wv_explain.loadUrl(url_sigininfo);
	}

	private void init() {
		res = getResources();
		color_num = res.getColor(R.color.cl_themeblue);
		tv_totalpoints = (TextView) findViewById(R.id.tv_totalpoints);
		tv_continuous = (TextView) findViewById(R.id.tv_continuous);
		tv_total = (TextView) findViewById(R.id.tv_total);
		bt_signin = (Button) findViewById(R.id.bt_signin);
		bt_signin.setText("正在获取数据");
		// The button stays disabled until the MSG_ISSIGNINED reply calls setSigninButton.
		bt_signin.setEnabled(false);
		ll_signlog = (LinearLayout) findViewById(R.id.ll_signlog);
		wv_explain = (WebView) findViewById(R.id.wv_explain);
		bt_signin.setOnClickListener(new myOCL());
		ll_signlog.setOnClickListener(new myOCL());
		// Passing -1 shows "--" in place of each number until the replies arrive.
		setTVtext(tv_continuous, -1);
		setTVtext(tv_total, -1);
		setTVtext(tv_totalpoints, -1);
	}

	private void initNavigationBar() {
		_topbar.Init();
		_topbar.setMidTitle("签到");
		_topbar.setLeftButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class myOCL implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_signin:
				// Only state 0 sends a request. Its identify string is the millis followed by the
				// user id, so time 1000 and uid 42 give "100042".
				if (state == 0) {
					showProgressDialog("", "正在签到...");
					long uid = new Setting(getApplicationContext()).getUserId();
					long time = System.currentTimeMillis();
					String identify = String.valueOf(time) + String.valueOf(uid);
					request.Signin(MSG_SIGNIN, identify);
				}  else if(state == -1){
					showMessage("今日已签到");
				}else if(state == 1){
					showMessage("正在获取数据...");
				}
				break;
			case R.id.ll_signlog:
				intent = new Intent();
				intent.setClass(activity_signin.this, activity_signinlog.class);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Builds each label from its string resource, with start at the index of %d in the template.
	 * Because -1 swaps %d for the two-character "--", start stays valid. The points label is
	 * colored to the end, while the other two stop one character short: template "A%dB" with 12
	 * gives "A12B", colored over positions 1 to 3, which is just "12". Any other view id is left
	 * unchanged.
	 */
	private void setTVtext(TextView tv, int data) {
		switch (tv.getId()) {
		case R.id.tv_totalpoints:
			int start, end;
			String str = res.getString(R.string.str_signin_totalpoints);
			start = str.indexOf("%d");
			if (data == -1) {
				str = str.replaceAll("%d", "--");
			} else {
				str = String.format(str, data);
			}
			end = str.length();
			tv.setText(getSpannableString(str, start, end, color_num));
			break;
		case R.id.tv_continuous:
			str = res.getString(R.string.str_signin_continuous);
			start = str.indexOf("%d");
			if (data == -1) {
				str = str.replaceAll("%d", "--");
			} else {
				str = String.format(str, data);
			}
			end = str.length() - 1;
			tv.setText(getSpannableString(str, start, end, color_num));
			break;
		case R.id.tv_total:
			str = res.getString(R.string.str_signin_total);
			start = str.indexOf("%d");
			if (data == -1) {
				str = str.replaceAll("%d", "--");
			} else {
				str = String.format(str, data);
			}
			end = str.length() - 1;
			tv.setText(getSpannableString(str, start, end, color_num));
			break;
		}
	}

	private void setTVtextColor(TextView tv, String str, int start, int end,
			int color) {
		DebugUtil.d(tag, str);
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
	}

	private void setSpannableString(SpannableString ss, int start, int end,
			int color) {
		ss.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	/**
	 * SPAN_INCLUSIVE_EXCLUSIVE colors the characters from start up to, but not including, end.
	 */
	private SpannableString getSpannableString(String str, int start, int end,
			int color) {
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * Only -1 disables the button; any other state enables it with the sign-in label.
	 */
	private void setSigninButton() {

		if (state == -1) {
			bt_signin.setText("今日已签到");
			bt_signin.setEnabled(false);
		} else {
			bt_signin.setText("签到");
			bt_signin.setEnabled(true);
		}

	}
}
