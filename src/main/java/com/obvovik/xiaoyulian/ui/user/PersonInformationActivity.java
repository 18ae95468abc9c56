/*
 * Shows the logged-in user's mobile number, id and nickname, and opens the phone, nickname and
 * password edit screens from three touch-handled rows. A tap on the logout row sends a network
 * stop request. Its reply comes back through receiveMessage, which logs the user out and then lets
 * stopNetwork call any URL the server returned. Observers registered in initData refresh the
 * fields on login or bind notifications and call Loginout on a logout notification; onDestroy
 * removes them all.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.JsonResult;
import com.obvovik.widget.jp.JpLinearGradient;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.NetWorkManagerRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInformationActivity extends BaseActivity implements
		View.OnTouchListener, View.OnClickListener {

	private TextView phoneTt, xiaoyuTt, nickname;
	private Resources res;
	private JpLinearGradient shadowview;
	private NetWorkManagerRequest request;

	/**
	 * normalColor is restored on up, cancel and move, and selectColor is shown while a row is
	 * pressed.
	 */
	private int normalColor = Color.parseColor("#fcfcfc");
	private int selectColor = Color.parseColor("#cbd1cd");

	/**
	 * These codes are handed to NetWorkManagerRequest, and the replies come back into
	 * receiveMessage tagged with the same values.
	 */
	private final int MESSAGE_stop = 1017;
	private final int MESSAGE_stopnetworkcallback = 1018;

	@Override
	protected void receiveMessage(Message msg) {
		// Loginout runs before the reply is inspected, so the local session is cleared whatever
		// status the server returned; stopNetwork only handles the follow-up URL and the progress
		// dialog.
		if (msg.what == MESSAGE_stop) {
			cancelProgressDialog();
			Loginout(true);
			this.stopNetwork(msg);
		} else if (msg.what == MESSAGE_stopnetworkcallback){
			Log.d("Jpwang", "======================断网成功");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_information);

		initData();
		initNavigationBar();
		initView();
		updateView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApp().getNotificationCenter().removeObserver(this);
	}

	private void initData() {
		// Each name is removed before it is added again, so repeated initData calls do not stack
		// registrations; the third argument matches a public one-argument method of this class
		// (RefreshUserinfo or Loginout).
		getApp().getNotificationCenter().removeObserver(this,
				"notification_userlogin");
		getApp().getNotificationCenter().addObserver(this,
				"notification_userlogin",
				"RefreshUserinfo");
		getApp().getNotificationCenter().removeObserver(this, "notification_userbind");
		getApp().getNotificationCenter().addObserver(this, "notification_userbind", "RefreshUserinfo");

		getApp().getNotificationCenter().removeObserver(this,
				"notification_loginout");
		getApp().getNotificationCenter().addObserver(this,
				"notification_loginout", "Loginout");
	}

	private void initNavigationBar() {
		getTopBarHandler().setMidTitle("个人资料");
	}

	private void initView() {
		phoneTt = (TextView) findViewById(R.id.phone);
		xiaoyuTt = (TextView) findViewById(R.id.xiaoyu);
		nickname = (TextView) findViewById(R.id.nickname);

		findViewById(R.id.phonebtn).setOnTouchListener(this);
		findViewById(R.id.signature).setOnTouchListener(this);
		findViewById(R.id.password).setOnTouchListener(this);

		findViewById(R.id.loginout).setOnClickListener(this);

		// The same status check of 8 in onTouch makes the phone row inert, so the arrow is hidden
		// in that case.
		if (getSetting().getUserstatus() != 8) {
			findViewById(R.id.arrow).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.arrow).setVisibility(View.GONE);
		}

		shadowview = (JpLinearGradient) findViewById(R.id.shadowview);
		res = getResources();

		shadowview.setStartColor(res.getColor(R.color.cl_shadow_sell_start));
		shadowview.setEndColor(res.getColor(R.color.cl_shadow_sell_end));
	}

	private void updateView() {
		phoneTt.setText(getSetting().getUserMobile());
		// Appending "" hands setText a string, so a numeric id is never taken as a resource id.
		xiaoyuTt.setText(getSetting().getUserId() + "");
	}

	public void RefreshUserinfo(Object o) { updateView(); }

	/**
	 * Only a 200 reply whose JSON data holds a non-null "url" goes on to call that URL with
	 * MESSAGE_stopnetworkcallback, and that reply is only logged. Any 200 reply sets bInternet to
	 * false before the url check. Code 310005 returns silently. request is non-null here because
	 * onClick created it before sending.
	 */
	private void stopNetwork(Message msg) {
		JsonResult jr = (JsonResult) msg.obj;
		if (jr != null && jr.status == 200) {
			cancelProgressDialog();
			getApp().bInternet = false;
			JSONObject jo = (JSONObject) jr.data;
			if (jo != null) {
				if (jo.has("url") && !jo.isNull("url")) {
					String url;
					try {
						url = jo.getString("url");
						request.networkCallUrl(MESSAGE_stopnetworkcallback, url);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
						cancelProgressDialog();
					}
				} else {
					cancelProgressDialog();
				}
			} else {
				cancelProgressDialog();
			}
		} else if (jr != null) {
			cancelProgressDialog();
			if (jr.code == 310005) {
				return;
			}
		}
		Log.d("Jpwang", "====================stopNetwork");
	}

	/**
	 * o must be a non-null Boolean, and false does nothing. After the SDK and local settings are
	 * logged out, checkLoginedValidate confirms it. On success the fields are cleared, the push
	 * alias is dropped, and close-all (false) and relogin (true) are broadcast.
	 */
	public void Loginout(Object o) {
		Boolean flag = (Boolean) o;
		if (flag) {
			BaseUtil.logout(this);
			getSetting().loginout();
			if (!BaseUtil.checkLoginedValidate(this)) {
				showMessage("已成功退出");
				phoneTt.setText("");
				xiaoyuTt.setText("");
				getApp().mLogining = false;
				JPushInterface.setAlias(this, null, null);
				getApp().getNotificationCenter().sendNotification("notification_closeAllActivity", false);
				getApp().getNotificationCenter().sendNotification(
						"notification_relogin", true);
			} else {
				showMessage("退出失败");
			}
		}
	}

	@Override
	protected void onResume() {
		// The nickname is read on every resume, so a change made in ModifyNicknameActivity shows
		// on return.
		nickname.setText(getSetting().getNickname());
		super.onResume();
	}

	/**
	 * Each row highlights on DOWN, resets on UP, CANCEL or MOVE, and opens its screen on UP. A
	 * small finger move therefore drops the highlight, but the lift still navigates. Returning
	 * true consumes every event, including phone-row events ignored at status 8.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.phonebtn:
			if (getSetting().getUserstatus() != 8) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					findViewById(R.id.phoneItem).setBackgroundColor(selectColor);
					break;
				case MotionEvent.ACTION_UP: {
					findViewById(R.id.phoneItem).setBackgroundColor(normalColor);
					Intent intent = new Intent(this,
							UserInputPhoneActivity.class);
					intent.putExtra("validType", 3);
					startActivity(intent);
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_MOVE:
					findViewById(R.id.phoneItem).setBackgroundColor(normalColor);
					break;
				}
			}
			break;
		case R.id.signature:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				findViewById(R.id.signatureItem).setBackgroundColor(selectColor);
				break;
			case MotionEvent.ACTION_UP: {
				findViewById(R.id.signatureItem).setBackgroundColor(normalColor);
				Intent intent = new Intent(this, ModifyNicknameActivity.class);
				startActivity(intent);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_MOVE:
				findViewById(R.id.signatureItem).setBackgroundColor(normalColor);
				break;
			}
			break;
		case R.id.password:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				findViewById(R.id.passwordItem).setBackgroundColor(selectColor);
				break;
			case MotionEvent.ACTION_UP: {
				findViewById(R.id.passwordItem).setBackgroundColor(normalColor);
				Intent intent = new Intent(this, ModifySecretActivity.class);
				startActivity(intent);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_MOVE:
				findViewById(R.id.passwordItem).setBackgroundColor(normalColor);
				break;
			}
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginout:
			// The request is created on the first tap and kept in the field, because stopNetwork
			// later reuses it for the follow-up URL call.
			if (request == null) {
				request = new NetWorkManagerRequest(this);
			}
			showProgressDialog("", "退出账号中...");
			request.stopnetwork(MESSAGE_stop);
			break;
		}
	}
}
