/*
 * Shows the login screen in an SDK dialog: switchTo inflates the layout, prefills saved
 * credentials and routes clicks to onClick. Login and quick registration each call
 * UserAuthentication on a new thread, save credentials on status 200, then post the result to
 * _handler. Its recMessage either stores the session and builds a LoginResult for the callback
 * listener, or shows an error. switchTo must run before any click, as it creates setting and binds
 * the edit fields.
 */
package com.obvivex.openapi2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class LoginHelper implements View.OnClickListener {
	/**
	 * These codes let recMessage tell a login from a quick registration; both share the same
	 * success path.
	 */
	protected final int MESSAGE_Login = 110;
	protected final int MESSAGE_Generate = 120;

	private KKSDK sdk = null;

	private EditText edit_username;
	private EditText edit_password;

	/**
	 * Created on the first switchTo and reused by later calls, the worker threads and recMessage.
	 */
	private Setting setting = null;

	public LoginHelper(KKSDK sdk) {
		this.sdk = sdk;
	}

	public void switchTo(final Activity activity, final Dialog dialog,
			final IIObvivexCallBackListener callBackListener) {
		if (setting == null) {
			setting = new Setting(activity);
		}

		dialog.setContentView(ResourceUtil.getLayoutId(activity,
				"com_obvivex_openapi_login"));

		View tab_login = dialog.findViewById(ResourceUtil.getId(activity,
				"tab_login"));
		View tab_register = dialog.findViewById(ResourceUtil.getId(activity,
				"tab_register"));

		edit_username = (EditText) dialog.findViewById(ResourceUtil.getId(
				activity, "edit_username"));
		edit_username.setText(setting.getAccount());

		edit_password = (EditText) dialog.findViewById(ResourceUtil.getId(
				activity, "edit_password"));
		edit_password.setText(setting.getPassword());

		View btn_login = dialog.findViewById(ResourceUtil.getId(activity,
				"btn_login"));
		View btn_quickregister = dialog.findViewById(ResourceUtil.getId(
				activity, "btn_quickregister"));

		tab_login.setOnClickListener(this);
		tab_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_quickregister.setOnClickListener(this);

		// Cancel is disabled; instead the back key closes the SDK and is consumed by returning
		// true.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean isSuc = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					sdk.close();
					isSuc = true;
				}
				return isSuc;
			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// tab_login has no branch here, so clicking it does nothing.
		if (v.getId() == ResourceUtil.getId(v.getContext(), "tab_register")) {
			if (sdk != null) {
				sdk.switchToRegister();
			}
		} else if (v.getId() == ResourceUtil.getId(v.getContext(), "btn_login")) {
			final String username = edit_username.getText().toString();
			final String password = edit_password.getText().toString();
			// Empty fields are rejected before any progress dialog or thread starts.
			if (TextUtils.isEmpty(username)) {
				sdk.showErrMessage(null, "请正确填写登录账号！");
			} else if (TextUtils.isEmpty(password)) {
				sdk.showErrMessage(null, "请正确填写密码！");
			} else {
				sdk.showProgressDialog(null, "登录中...");
				final UserAuthentication ua = new UserAuthentication(v
						.getContext());
				ua.init(sdk.getSDKConfig());
				new Thread(new Runnable() {
					@Override
					public void run() {
						JsonResultFinal<UserSession> jrf = ua.login(username,
								password);
						// Credentials are saved only on status 200; a null result or any other
						// status leaves the stored account as it was.
						if (jrf != null && jrf.status == 200) {
							setting.setAccount(username);
							setting.setPassword(password);
						}
						Message msg = _handler.obtainMessage();
						msg.what = MESSAGE_Login;
						msg.obj = jrf;
						_handler.sendMessage(msg);
					}
				}).start();
			}
		} else if (v.getId() == ResourceUtil.getId(v.getContext(),
				"btn_quickregister")) {
			sdk.showProgressDialog(null, "快速注册中...");
			final UserAuthentication ua = new UserAuthentication(v.getContext());
			ua.init(sdk.getSDKConfig());
			new Thread(new Runnable() {
				@Override
				public void run() {
					JsonResultFinal<UserSession> jrf = ua.generate();
					if (jrf != null && jrf.status == 200) {
						// Stores the server-generated name and password so the next switchTo
						// prefills them.
						setting.setAccount(jrf.oData.getUser().getName());
						setting.setPassword(jrf.oData.getUser().getPassword());
					}
					Message msg = _handler.obtainMessage();
					msg.what = MESSAGE_Generate;
					msg.obj = jrf;
					_handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this helper, so
	 * recMessage runs there, not on the worker thread.
	 */
	protected Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			recMessage(msg);
		}
	};

	protected void recMessage(Message msg) {
		// The progress dialog is dismissed for every message, before the code is checked.
		sdk.cancelProgressDialog();
		if (msg.what == MESSAGE_Generate || msg.what == MESSAGE_Login) {
			JsonResultFinal<UserSession> jrf = (JsonResultFinal<UserSession>) msg.obj;
			if (jrf != null && jrf.status == 200) {
				sdk.close();

				setting.setAppId(sdk.getSDKConfig().getAppID());
				setting.setSession(jrf.oData.getSession());
				setting.setUserId(jrf.oData.getUid());
				setting.setSid(jrf.oData.getSid());

				LoginResult loginResult = new LoginResult();
				loginResult.setUId(jrf.oData.getUid());
				// SId is the uid, a colon and the makeMD5Str digest of the session; uid 42 gives
				// "42:" followed by that digest.
				loginResult.setSId(String.format("%d:%s", jrf.oData.getUid(),
						EncryptUtil.makeMD5Str(jrf.oData.getSession())));

				sdk.getCallBackListener().userCallBack(jrf.status, loginResult);

				// Quick registration shows the generated account and password, since the user
				// never typed them.
				if (msg.what == MESSAGE_Generate) {
					sdk.showErrMessage(
							"快速注册并登录成功!",
							"账号: " + jrf.oData.getUser().getName() + "\n密码: "
									+ jrf.oData.getUser().getPassword());
				} else {
					sdk.showMessage("登录成功！");
				}
			} else {
				if (jrf != null) {
					sdk.showErrMessage(null, jrf.message);
				} else {
					sdk.showErrMessage(null, "登录失败，错误未知，请稍后再试！");
				}
			}
		}
	}
}
