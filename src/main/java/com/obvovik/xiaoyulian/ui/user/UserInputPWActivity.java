/*
 * Final step of a phone-based sign-up or password reset: the user types a new password twice, and
 * on submit the activity either registers the account (validType 1) or resets the password (any
 * other validType) through AccountManagerRequest. Each reply comes back into receiveMessage and is
 * routed by its message code. A successful registration stores the profile and at once logs in
 * with the same password. A successful login stores the session, sets push alias and tags,
 * broadcasts "notification_userlogin" as true and closes the screen. A failed login, or a
 * completed reset, clears the login state, broadcasts false and closes. The text watcher strips
 * spaces, caps both fields at 20 characters and enables the button only when both hold 6 to 20.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvivex.openapi2.User;
import com.obvivex.openapi2.UserSession;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BackgroundHelper;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.AccountManagerRequest;

import java.util.HashSet;
import java.util.Set;

public class UserInputPWActivity extends BaseActivity implements View.OnClickListener,TextWatcher{

	private EditText secretEt , confirmEt;
	private Button operateBt;
	private TextView pw_notes , pw_phone;
	// 网络请求
	private AccountManagerRequest request;
	// 传递过来的数据
	private String phone;
	/**
	 * Read from the intent, default 0. 1 selects registration in onClick and every other value
	 * selects reset; the title is only set for 1 and 2.
	 */
	private int validType;

	// MESSAGE
	private final int MESSAGE_register = 1011;
	/**
	 * Routes the automatic login reply that follows a successful registration.
	 */
	private final int MESSAGE_Login_1 = 1012;
	private final int MESSAGE_Login_2 = 1013;
	private final int MESSAGE_Login_3 = 1014;
	private final int MESSAGE_reset_pw = 1015;
	/**
	 * id, uid and code come from the launching intent and are passed to the server unchanged; sid
	 * is filled from the login session.
	 */
	private String id;
	private long uid;
	private String code;
	private boolean isVerify;
	private String sid;
	private Button secret_clear , confirm_clear;
	@Override
	protected void receiveMessage(Message msg) {
		// Registration reply: status 200 with a user saves it and chains into login; any other
		// result closes the dialog and shows the server message when a result exists.
		if(msg.what == MESSAGE_register) {
			@SuppressWarnings("unchecked")
			JsonResultFinal<User> jrf = (JsonResultFinal<User>)msg.obj;
			if(jrf != null && jrf.status == 200) {
				User user = jrf.oData;
				if(user != null) {
					saveUser(user);

					// The typed password is stored only when the remember setting is -1 or 2.
					int checkvalue = getSetting().getRememberPwd();
					if(checkvalue == -1 || checkvalue == 2) {
						getSetting().setPassword(secretEt.getText().toString().trim());
					}
					showProgressDialog("提示", "注册成功，自动登录中...");

					if(request == null) {
						request = new AccountManagerRequest(UserInputPWActivity.this);
					}
					String password = secretEt.getText().toString().trim();
					// The account used here is the phone number just written by saveUser, so
					// saveUser must run before this call.
					request.login(MESSAGE_Login_1, getSetting().getAccount(), password);
				}else if(jrf != null) {
					cancelProgressDialog();
					showErrMessage(null, jrf.message + "["+jrf.status+"]");
				}
			}else {
				cancelProgressDialog();
				if(jrf != null) {
					showErrMessage(null,jrf.message + "["+jrf.status+"]");
				}
			}
		}else if(msg.what == MESSAGE_Login_1) {
			// Login reply: every path either finishes through the success branch or calls
			// loginFailure, so the screen always closes.
			cancelProgressDialog();
			@SuppressWarnings("unchecked")
			JsonResultFinal<UserSession> jsonResult = (JsonResultFinal<UserSession>) msg.obj;
			if(jsonResult != null && jsonResult.status == 200) {
				UserSession userSession = jsonResult.oData;
				if(userSession != null) {
					User user = userSession.getUser();
					if(user != null) {
						saveUser(user);
						sid = userSession.getSession();

						getSetting().setPassword(secretEt.getText().toString().trim());
						// Setting 2 makes later registrations store the password as well (see the
						// check on -1 or 2 above).
						getSetting().setRememberPwd(2);

						setJPushArgs();
						// 通知其他界面 已经登录了。
						getApp().getNotificationCenter().sendNotification("notification_userlogin", true);
						finish();

					} else if(jsonResult != null) {

						loginFailure();

						showErrMessage(null, jsonResult.message + "["+jsonResult.status+"]");
					}
				} else {

					loginFailure();

					showErrMessage(null, jsonResult.message + "["+jsonResult.status+"]");
				}
			} else {

				loginFailure();

				if(jsonResult != null) {
					showErrMessage(null, jsonResult.message + "["+jsonResult.status+"]");
				}
			}
		}else if (msg.what == MESSAGE_reset_pw) {
			cancelProgressDialog();

			@SuppressWarnings("unchecked")
			JsonResultFinal<Boolean> jr = (JsonResultFinal<Boolean>)msg.obj;
			if(jr != null && jr.status == 200) {
				// Comparing with Boolean.TRUE treats a missing oData as failure.
				boolean success = Boolean.TRUE.equals(jr.oData);
				if(success) {
					showMessage("密码修改成功！请用新密码登录");
					// After a successful reset the local login is cleared and the screen closed,
					// so the user has to log in again with the new password.
					loginFailure();
				}else {
					showMessage(jr.message + "["+jr.status+"]");
				}
			}else if(jr != null) {
				showMessage(jr.message + "["+jr.status+"]");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_register_3);

		initData();
		initNavigationBar();
		initView();

	}


	/**
	 * Missing extras default to validType 0, uid 0 and isverify false.
	 */
	private void initData() {
		Intent intent = getIntent();
		validType = getIntent().getIntExtra("validType", 0);
		phone = intent.getStringExtra("phone");
		id = intent.getStringExtra("id");
		uid = intent.getLongExtra("uid", 0L);
		code = intent.getStringExtra("code");
		isVerify = intent.getBooleanExtra("isverify", false);
	}

	private void initNavigationBar(){
		if(validType == 2){
			getTopBarHandler().setMidTitle("重设密码");
		}
		if(validType == 1){
			getTopBarHandler().setMidTitle("设定密码");
		}
	}

	private void initView() {

		secretEt = (EditText) findViewById(R.id.secret);
		confirmEt = (EditText) findViewById(R.id.confirm);
		operateBt = (Button) findViewById(R.id.operate);

		secretEt.addTextChangedListener(this);
		confirmEt.addTextChangedListener(this);

		operateBt.setOnClickListener(this);
		// Stays disabled until afterTextChanged sees both fields at a valid length.
		operateBt.setEnabled(false);

		BackgroundHelper.setBackgroundEffect(operateBt
				, Integer.valueOf(R.drawable.person_register_normal)
				, Integer.valueOf(R.drawable.person_highlight_pressed));

		if(validType == 2) {
			secretEt.setHint("新密码");
		}else {
			secretEt.setHint("设定密码");
		}


		pw_notes = (TextView) findViewById(R.id.pw_notes);
		// The notes text is shown only when the flow was not already verified.
		if(isVerify) {
			pw_notes.setVisibility(View.GONE);
		}else {
			pw_notes.setVisibility(View.VISIBLE);
		}


		pw_phone = (TextView) findViewById(R.id.pw_phone);
		pw_phone.setText("手机号："+ phone);

		secret_clear = (Button) findViewById(R.id.secret_clear);
		confirm_clear = (Button) findViewById(R.id.confirm_clear);
		secret_clear.setOnClickListener(this);
		confirm_clear.setOnClickListener(this);

		secret_clear.setVisibility(View.GONE);
		confirm_clear.setVisibility(View.GONE);
	}


	/**
	 * 一些保存参数
	 *
	 */

	private void saveUser(User user) {
		// Stores the phone as the account and copies it into username, mobile or email for login
		// types 1, 2 or 3; any other type only records the type.
		getSetting().setAccount(phone);
		if(user.getLoginType() == 1) {
			getSetting().setUsername(getSetting().getAccount());
		} else if(user.getLoginType() == 2) {
			getSetting().setUserMobile(getSetting().getAccount());
		} else if(user.getLoginType() == 3) {
			getSetting().setUserEmail(getSetting().getAccount());
		}
		getSetting().setUserLoginType(user.getLoginType());
		getSetting().setSignature(user.getSignature());
		getSetting().setUserGender(user.getGender());
		getSetting().setNickname(user.getNick());
		getSetting().setUserId(user.getUid());
	}

	/**
	 * Logs out of the SDK and local settings, tells observers the user is not logged in, then
	 * closes this screen.
	 */
	private void loginFailure() {
		BaseUtil.logout(this);
		getSetting().loginout();

		getApp().getNotificationCenter().sendNotification("notification_userlogin", false);
		finish();
	}

	private void setJPushArgs() {
		try {
			Set<String> tages = new HashSet<String>();
			String proxyNode = getSetting().getProxyNode();
			// Hyphens in the proxy node become underscores before it is used as the push tag.
			if(proxyNode != null) proxyNode = proxyNode.replace("-", "_");
			tages.add(proxyNode);
			// The alias is the numeric user id as a string; any exception from either push call is
			// swallowed so login still finishes.
			JPushInterface.setAlias(this, "" + getSetting().getUserId(), null);
			JPushInterface.setTags(this, tages, null);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.operate:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard before validating.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// Both fields are compared exactly; for example "abc123" against "abc124" shows
				// the mismatch message and sends no request.
				if(!secretEt.getText().toString().equals(confirmEt.getText().toString())) {
					showMessage("两次密码输入不一致");
                    break;
				}

				if(request == null) {
					request = new AccountManagerRequest(this);
				}

				if(validType == 1){
					showProgressDialog("提示", "注册中...");
					// A verified flow signs up with the id and code from the previous step;
					// otherwise the phone number is sent as both account and phone.
					if(isVerify) {
						request.mobilesignup(MESSAGE_register, secretEt.getText().toString().trim(), id, code);
					}else {
						request.postSignup(MESSAGE_register, phone, secretEt.getText().toString().trim(), phone);
					}
				} else {
					showProgressDialog("提示","重设密码中...");
					// Reset sends the uid, id and code carried in from the previous step together
					// with the new password.
					request.postResetPassword(MESSAGE_reset_pw, uid, id, code, secretEt.getText().toString().trim());
				}

				break;
			case R.id.secret_clear:
				secretEt.setText("");
				break;
			case R.id.confirm_clear:
				confirmEt.setText("");
				break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }

	@Override
	public void afterTextChanged(Editable s) {
		// Spaces are removed first, so the length checks below see the cleaned text; for example
		// "abc 123" becomes "abc123", length 6, which enables the button.
		hasEmpty(secretEt);
		hasEmpty(confirmEt);
		// Longer input is cut to its first 20 characters, so a 21-character paste keeps characters
		// 0 to 19.
		if(secretEt.getText().length() > 20) {
			secretEt.setText(secretEt.getText().subSequence(0, 20));
		}
		if(confirmEt.getText().length() > 20) {
			confirmEt.setText(confirmEt.getText().subSequence(0, 20));
		}
		// After the truncation above only the under-6 test can fail; the button gets the normal
		// background and is disabled, otherwise the highlight background and is enabled.
		if(secretEt.getText().length() < 6 || confirmEt.getText().length() < 6
				|| secretEt.getText().length() > 20 || confirmEt.getText().length() > 20) {
			BackgroundHelper.setBackgroundEffect(operateBt
					, Integer.valueOf(R.drawable.person_register_normal)
					, Integer.valueOf(R.drawable.person_highlight_pressed));
			operateBt.setEnabled(false);
		} else {
			BackgroundHelper.setBackgroundEffect(operateBt
					, Integer.valueOf(R.drawable.person_highlight_normal)
					, Integer.valueOf(R.drawable.person_highlight_pressed));
			operateBt.setEnabled(true);
		}

		// Each clear button is shown only while its field has text.
		if(confirmEt.getText().toString().length() > 0) {
			confirm_clear.setVisibility(View.VISIBLE);
		} else {
			confirm_clear.setVisibility(View.GONE);
		}
		if(secretEt.getText().toString().length() > 0) {
			secret_clear.setVisibility(View.VISIBLE);
		} else {
			secret_clear.setVisibility(View.GONE);
		}
	}

	/**
	 * 检查输入是否有空格 有的话就消去空格
	 */

	private void hasEmpty(EditText editText) {
		// Rebuilds the text without ASCII space characters and shows the warning once per space
		// found; only if something was removed is the field rewritten and the cursor moved to the
		// end.
		boolean has = false;
		String text = editText.getText().toString();
		String string = "";
		for (int i = 0; i < text.length(); i++) {
			if(text.charAt(i) != ' '){
				string = string + text.charAt(i);
			} else {
				showMessage("密码中不要输入空格");
				has = true;
			}
		}
		if(has) {
			editText.setText(string);
			Editable ea = editText.getText();
			editText.setSelection(ea.length());
		}
	}


}
