/*
 * Runs the login screen. A click on the login button checks that both fields are non-empty, shows
 * a progress dialog and sends the trimmed account and password through AccountManagerRequest. The
 * reply comes back to receiveMessage under MESSAGE_LOGIN_1. A successful reply stores the new
 * profile and credentials, registers push alias and tags, and posts the notification_userlogin
 * notification. The observer added in initData routes that notification to onLoginOk, which
 * reports the login and closes the screen. Text watchers keep the clear buttons in step with the
 * fields and strip spaces from the password.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.obvivex.openapi2.JsonResultFinal;
import com.obvivex.openapi2.User;
import com.obvivex.openapi2.UserSession;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.AccountManagerRequest;
import com.obvovik.xiaoyulian.dataservice.NetWorkManagerRequest;
import com.obvovik.xiaoyulian.dataservice.PackageBusinessRequestNew;
import com.obvovik.xiaoyulian.dataservice.ReportManagerRequest;

import java.util.HashSet;
import java.util.Set;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private EditText accountEt, passwordEt;
	private Button clearAccountBt, clearPWEt, loginBt;

	private AccountManagerRequest accountRequest;

	/**
	 * Filled from the session token of a successful login reply.
	 */
	private String sid = null;
	private PackageBusinessRequestNew packageRequest = null;
	private NetWorkManagerRequest netWorkRequest = null;
	private ReportManagerRequest reportRequest = null;

	/**
	 * Request code passed to login and matched in receiveMessage; replies with any other what
	 * value fall through every branch there.
	 */
	private final int MESSAGE_LOGIN_1 = 1001;
	private final int MESSAGE_LOGIN_2 = 1002;
	private final int MESSAGE_LOGIN_3 = 1003;
	private final int MESSAGE_user = 1004;
	/**
	 * Request code for the login report sent from onLoginOk; receiveMessage has no branch for it.
	 */
	private final int MESSAGE_REPORT_USERLOGIN = 1041;

	@SuppressWarnings("unchecked")
	@Override
	protected void receiveMessage(Message msg) {
		// Dismisses the dialog shown by the login click before any branch runs, so it closes on
		// failures as well as on success.
		cancelProgressDialog();
		if (msg.what == MESSAGE_LOGIN_1) {
			Log.d(TAG, "MESSAGE_LOGIN_1=====================");
			JsonResultFinal<UserSession> jsonResult = (JsonResultFinal<UserSession>) msg.obj;
			if (jsonResult.status == 200) {
				// loginout runs before the new profile is written, and each failure branch below
				// calls it too.
				getSetting().loginout();
				UserSession userSession = jsonResult.oData;
				if (userSession != null) {
					User user = userSession.getUser();
					if (user != null) {
						// The account is stored as typed, without the trim applied to the value
						// sent in the request.
						getSetting().setAccount(accountEt.getText().toString());
						// The login type picks which field gets the account: 1 stores it as
						// username, 2 as mobile, 3 as email. For any other value none of these is
						// set, though the type itself is still saved.
						if (user.getLoginType() == 1) {
							getSetting().setUsername(getSetting().getAccount());
						} else if (user.getLoginType() == 2) {
							getSetting().setUserMobile(getSetting().getAccount());
						} else if (user.getLoginType() == 3) {
							getSetting().setUserEmail(getSetting().getAccount());
						}
						getSetting().setUserLoginType(user.getLoginType());
						getSetting().setSignature(user.getSignature());
						getSetting().setUserGender(user.getGender());
						getSetting().setNickname(user.getNick());
						getSetting().setUserId(user.getUid());
						Log.d("Jpwang", "==============================");
						sid = userSession.getSession();

						// Saved trimmed, matching what was sent; initView prefills the password
						// field from this value on the next visit whenever it is non-empty.
						getSetting().setPassword(passwordEt.getText().toString().trim());
						getSetting().setRememberPwd(2);
						// The push alias is built from the user id stored above, so this call must
						// come after setUserId.
						setJPushArgs();
						// Posts true to observers of notification_userlogin; this activity's own
						// observer, added in initData, handles it in onLoginOk.
						getApp().getNotificationCenter().sendNotification("notification_userlogin", true);
					} else if (jsonResult != null) {
						showDialogforMessage(this, false, jsonResult.status, "登录返回信息中用户信息错误[" + jsonResult.status + "]");
					}
				} else {
					getSetting().loginout();
					showDialogforMessage(this, false, jsonResult.status, "登录返回UserSession为null[" + jsonResult.status + "]");
				}
			} else if (jsonResult.message != null) {
				getSetting().loginout();
				Log.d("", "login=======" + jsonResult.message + "[" + jsonResult.status + "]");
				// Shows the server message with the status appended, e.g. message "x" with status
				// 401 gives "x[401]".
				showDialogforMessage(this, false, jsonResult.status, jsonResult.message + "[" + jsonResult.status + "]");
			} else {
				getSetting().loginout();
				// With no server message, falls back to a generic failure text plus the status.
				showDialogforMessage(this, false, jsonResult.status, "登录失败[" + jsonResult.status + "]");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);

		initData();
		initNavigationBar();
		initView();
		updateView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen resets the app's isInternet flag and asks the Wi-Fi manager
		// to switch Wi-Fi on.
		getApp().isInternet = false;
		getApp().getXiaoyuWifiManager().openWifi();
		Log.d(TAG, TAG + "onResume==============");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every observer registration held by this activity, so notification_userlogin no
		// longer reaches it after destroy.
		getApp().getNotificationCenter().removeObserver(this);
	}

	private void initData() {
		// Removing before adding keeps a single registration even if initData runs again on this
		// instance; the notification then invokes onLoginOk by name.
		getApp().getNotificationCenter().removeObserver(this, "notification_userlogin");
		getApp().getNotificationCenter().addObserver(this, "notification_userlogin", "onLoginOk");
	}

	private void initNavigationBar() {
		getTopBarHandler().setMidTitle("登录");
	}

	private void initView() {
		accountEt = (EditText) findViewById(R.id.account);
		passwordEt = (EditText) findViewById(R.id.password);
		clearAccountBt = (Button) findViewById(R.id.clearaccout);
		clearPWEt = (Button) findViewById(R.id.clearpassword);
		loginBt = (Button) findViewById(R.id.login);

		accountEt.addTextChangedListener(this);
		passwordEt.addTextChangedListener(this);
		clearAccountBt.setOnClickListener(this);
		clearPWEt.setOnClickListener(this);
		loginBt.setOnClickListener(this);
		findViewById(R.id.forget).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		// Prefills the last stored account and puts the cursor at its end.
		if (getSetting().getAccount() != null) {
			accountEt.setText(getSetting().getAccount());
			accountEt.setSelection(accountEt.getText().length());
		}

		if (getSetting().getPassword() != null && getSetting().getPassword().length() > 0) {
			passwordEt.setText(getSetting().getPassword());
		}
	}

	private void updateView() {
		// Each clear button is shown only while its field holds at least one character.
		if (accountEt.getText().toString().length() > 0) {
			clearAccountBt.setVisibility(View.VISIBLE);
		} else {
			clearAccountBt.setVisibility(View.GONE);
		}

		if (passwordEt.getText().toString().length() > 0) {
			clearPWEt.setVisibility(View.VISIBLE);
		} else {
			clearPWEt.setVisibility(View.GONE);
		}
	}

	public void setJPushArgs() {
		try {
			// The single tag is the proxy node with hyphens turned into underscores, e.g. a-b-c
			// becomes a_b_c; a null node is added as a null tag.
			Set<String> tages = new HashSet<String>();
			String proxyNode = getSetting().getProxyNode();
			if (proxyNode != null) {
				proxyNode = proxyNode.replace("-", "_");
			}
			tages.add(proxyNode);
			// The alias is the user id as a string, and neither call passes a callback. Any
			// exception from either call is swallowed, so the login flow continues.
			JPushInterface.setAlias(this, getSetting().getUserId() + "", null);
            JPushInterface.setTags(this, tages, null);
		} catch (Exception e) {
		}
		
	}

	public void onLoginOk(Object object) {
		// Only a true payload acts; false leaves the screen open.
		Boolean flag = (Boolean) object;
		if (flag) {
			if (reportRequest == null) {
				reportRequest = new ReportManagerRequest(this);
			}

			// The report request is created on first use and reused. The method then clears the
			// app's mLogining flag and closes the screen.
			reportRequest.postUserLogin(MESSAGE_REPORT_USERLOGIN);
			getApp().mLogining = false;
			finish();
		}
	}

	@Override
	public void onClose(Object arg) {
		super.onClose(arg);
		// Whenever onClose is called, mLogining is cleared just as after a successful login.
		getApp().mLogining = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearaccout:
			accountEt.setText("");
			clearAccountBt.setVisibility(View.GONE);
			break;
		case R.id.clearpassword:
			passwordEt.setText("");
			clearPWEt.setVisibility(View.GONE);
			break;
		case R.id.forget: {
			Intent intent = new Intent(this, UserInputPhoneActivity.class);
			intent.putExtra("validType", 2);// 2是找回密码
			startActivity(intent);
		}
			break;
		case R.id.register: {
			Intent intent = new Intent(this, UserInputPhoneActivity.class);
			// validType 1 opens the same phone-input screen for registration, while 2 is used for
			// password recovery.
			intent.putExtra("validType", 1);
			startActivity(intent);
		}
			break;
		case R.id.login:
			String account = accountEt.getText().toString();
			String password = passwordEt.getText().toString();

			// account is never null here; the length check is what rejects an empty field. An
			// account of only spaces passes this check and becomes empty only after the trim on
			// the request.
			if (account == null || account.length() == 0) {
				showMessage("请正确填写登录帐号!");
				return;
			}

			if (password == null || password.length() == 0) {
				showMessage("请正确填写登录密码！");
				return;
			}

			showProgressDialog("", "正在登录...");
			if (accountRequest == null) {
				accountRequest = new AccountManagerRequest(this);
			}
			// The reply arrives in receiveMessage tagged MESSAGE_LOGIN_1.
			accountRequest.login(MESSAGE_LOGIN_1, account.trim(), password.trim());
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateView();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after edits in either field but always cleans the password field.
		hasEmpty(passwordEt);
	}

	// Strips spaces from the password field, warning the user when any were typed
	private void hasEmpty(EditText editText) {
		boolean has = false;
		String string = "";
		String text = editText.getText().toString();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != ' ') {
				// Rebuilds the text without spaces, showing the warning once for each space found.
				string = string + text.charAt(i);
			} else {
				showMessage("密码中不要输入空格");
				has = true;
			}
		}
		if (has) {
			// setText fires afterTextChanged again, but that second pass finds no spaces and
			// stops. For example, "a b" becomes "ab" with the cursor after position 2.
			editText.setText(string);
			editText.setSelection(editText.getText().length());
		}
	}
}
