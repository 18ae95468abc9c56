/*
 * Screen where the user types a phone verification code, then either binds the phone (validType 3)
 * or checks the code and moves on to UserInputPWActivity (validType 1 or 2). onCreate reads the
 * phone, id, uid and validType extras, wires the views and starts a 60-second resend countdown,
 * driven by a Handler that re-posts itself once a second. Taps on the buttons send
 * AccountManagerRequest calls tagged with the MESSAGE_ codes, and receiveMessage dispatches on
 * those same codes. SMS bodies passed to showDialog are offered to the user so the digits can be
 * copied into the field, and a login notification closes the screen.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResultFinal;
import com.obvivex.openapi2.SDKUserManager;
import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BackgroundHelper;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.AccountManagerRequest;
import com.obvovik.xiaoyulian.ui.Dialog_hint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入验证码页面
 * 
 */
public class UserInputPINActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private FrameLayout parentView;
	private View dialog;
	private TextView textTt;
	private TextView failureTt;
	private EditText codeEt;
	private Button clearBt;
	private Button reacquireBt;
	private Button operateBt;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private smsReceiver receiver;
	private String phone;
	private String id;
	/**
	 * Chooses the flow: 3 binds the phone, 1 and 2 check the code and open the password screen,
	 * and 0 is the default when the extra is absent.
	 */
	private int validType;
	/**
	 * Seconds left before the resend button is enabled again.
	 */
	private int count;
	private long uid;
	
	/**
	 * Request tags, matched against msg.what in receiveMessage.
	 */
	private final int MESSAGE_ValidMoblie = 1010;
	private final int MESSAGE_bind = 1011;
	private final int MESSAGE_check = 1012;
	
	@Override
	protected void receiveMessage(Message msg) {
		// Every reply first dismisses the progress dialog shown when its request was sent.
		cancelProgressDialog();
		
		if (msg.what == MESSAGE_ValidMoblie) {
			JsonResultFinal<SDKUserManager.RandCodeEx> jr = (JsonResultFinal<SDKUserManager.RandCodeEx>) msg.obj;
			if (jr != null && jr.status == 200) {
				SDKUserManager.RandCodeEx randCodeEx =  jr.oData;
				// A resend issues a fresh uid and id, and later bind, check and password-screen
				// calls use these new values.
				uid = randCodeEx.getUid();
				id = randCodeEx.getId();
				showMessage("验证码已发送");
				// The parity matches the resend branch: odd means an SMS was requested, and even
				// means a voice call.
				textTt.setText(number%2 ==1 ? "已发送验证码到" + phone : "稍后你将接收到语音验证电话，请留意！");
				countDown();
			} else if (jr != null) {
				showErrMessage(null, jr.message + "[" + jr.status + "]");
			}
		}
		
		else if (msg.what == MESSAGE_bind) {
			JsonResultFinal<Boolean> jr = (JsonResultFinal<Boolean>) msg.obj;
			if (jr != null && jr.status == 200) {
				Boolean bind = jr.oData;
				if (bind) {
					// A successful bind records login type 2 and the mobile number, and tells
					// observers before the screen closes.
					getSetting().setUserLoginType(2);
					getSetting().setUserMobile(phone);
					getApp().getNotificationCenter()
							.sendNotification("notification_userbind", true);
					finish();
				} else {
					showMessage("绑定失败");
				}
			} else if (jr != null) {
				showMessage(jr.message + "[" + jr.code + "]");
			} else {
				showMessage("验证码错误！");
			}
		}

		else if (msg.what == MESSAGE_check) {
			Log.d("", "=============================");
			@SuppressWarnings("unchecked")
			JsonResultFinal<Boolean> jr = (JsonResultFinal<Boolean>) msg.obj;
			if (jr != null && jr.status == 200) {
				Boolean valid = jr.oData;
				if (valid) {
					// validType 3 is sent to bind, not to check, so it never arrives here; any
					// other value such as 0 does nothing on success.
					if (validType ==2 || validType ==1) {
						Intent intent = new Intent(UserInputPINActivity.this, UserInputPWActivity.class);
						intent.putExtra("validType", validType);
						intent.putExtra("phone", phone);
						intent.putExtra("id", id);
						intent.putExtra("uid", uid);
						// The entered code travels with the intent, and isverify true marks it as
						// checked by the server.
						intent.putExtra("code", codeEt.getText().toString());
						intent.putExtra("isverify", true);
						startActivity(intent);
					} 
				} else {
					showMessage("验证码错误！");
				}
			} else {
				showMessage("验证码错误！");
				Log.d("", "-----------------------验证码错误");
			}
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_register_2);
		initData();
		initNavigationBar();
		initView();
		updateView();
		// The receiver is added after the views exist, because incoming SMS bodies are routed into
		// codeEt.
		addReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getNotificationCenter().removeObserver(this);
		removeReceiver();
	}

	private void initData() {
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		id = intent.getStringExtra("id");
		uid = intent.getLongExtra("uid", 0L);
		validType = getIntent().getIntExtra("validType",0);
		// Removing before adding keeps the observer from being registered twice for the same
		// notification.
		getApp().getNotificationCenter().removeObserver(this, "notification_userlogin");
		getApp().getNotificationCenter().addObserver(this, "notification_userlogin", "onLogin");
	}
	
	private void initNavigationBar() {
		getTopBarHandler().setMidTitle("验证码");
	}
	
	private void initView() {
		parentView = (FrameLayout) findViewById(R.id.parent);
		textTt = (TextView) findViewById(R.id.text);
		failureTt = (TextView) findViewById(R.id.failure);
		codeEt = (EditText) findViewById(R.id.telephone);
		clearBt = (Button) findViewById(R.id.clear);
		reacquireBt = (Button) findViewById(R.id.reacquire);
		operateBt = (Button) findViewById(R.id.operate);
		textTt.setText("已发送验证码到" + phone);
		codeEt.addTextChangedListener(this);
		clearBt.setOnClickListener(this);
		reacquireBt.setOnClickListener(this);
		failureTt.setOnClickListener(this);
		operateBt.setOnClickListener(this);
		if(validType == 3){
			operateBt.setText("验证");
		}else{
			operateBt.setText("下一步");
		}	
		
		// The screen already says the code was sent, so resending is locked from the start.
		countDown();
	}
	
	private void updateView() {
		if (codeEt.getText().toString().length() > 0) {
			clearBt.setVisibility(View.VISIBLE);
		} else {
			clearBt.setVisibility(View.GONE);
		}
	}
	
	private void addReceiver() {
		receiver = new smsReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(receiver, filter);
	}
	
	public void removeReceiver() {
		unregisterReceiver(receiver);
	}
	
	/**
	 * Sets count to 60 and schedules the first tick one second later; handler carries it on from
	 * there.
	 */
	private void countDown(){
		reacquireBt.setEnabled(false);
		count = 60;
		reacquireBt.setText(count+"秒");
		Message message = new Message();
		message.what = 100;
		handler.sendMessageDelayed(message, 1000);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// Each tick lowers count by one, e.g. 60 becomes 59 after the first second; after
				// the tick that reaches 0 the button unlocks.
				count--;
				if (count > 0) {
					reacquireBt.setTextColor(Color.parseColor("#ffc10b"));
					BackgroundHelper.setBackgroundEffect(reacquireBt, R.drawable.person_code_normal, R.drawable.person_code_normal);
					reacquireBt.setText(count + "秒");
					Message message = new Message();
					message.what = 100;
					handler.sendMessageDelayed(message, 1000);
				} else {
					// number starts at 1, so the hint appears only after at least one resend tap.
					if (number>=2) {
						if (validType == 1) {
							failureTt.setText("还没有收到验证码？");
							failureTt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
							failureTt.getPaint().setTextSize(ScreenUtility.sp2px(UserInputPINActivity.this, 14));
							failureTt.setVisibility(View.VISIBLE);
						} else {
							failureTt.setText("您已经超过今日的验证次数");
							// Resetting the paint clears the underline that the validType 1 branch
							// may have set.
							failureTt.getPaint().reset();
							failureTt.getPaint().setTextSize(ScreenUtility.sp2px(UserInputPINActivity.this, 14));
							failureTt.setVisibility(View.VISIBLE);
						}
					}

					reacquireBt.setText("重新获取");
					reacquireBt.setEnabled(true);
					reacquireBt.setTextColor(Color.parseColor("#ffc10b"));
					BackgroundHelper.setBackgroundEffect(reacquireBt, R.drawable.person_code_normal, R.drawable.person_code_click);
					
				}
			}
		}
	};
	
	public void onLogin(Object result) {
		finish();
	}
	
	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj holds the SMS body posted by showDialog(String).
			final String body = msg.obj.toString();
			String regEx = "[^0-9]";
			final  Pattern p = Pattern.compile(regEx);
			final Matcher matcher = p.matcher(body);
			Log.d("", "matcher=========");
			showDialog(4, "小娱WiFi提醒您", body, new Dialog_hint.OnDialogClickListener() {
				
				@Override
				public void onClickSureButton() {
					// Every non-digit is removed, so the body "Your code is 4821." fills the field
					// with "4821".
					codeEt.setText(matcher.replaceAll("").trim());
					updateView();
					closeAllDailog();
				}
				
				@Override
				public void onClickOtherButton() {
				}
			});
		}
	};
	
	/**
	 * Handing the body to handler2 moves the dialog work onto the thread that created the handler,
	 * which is where the activity was built.
	 */
	public void showDialog(String body) {
		Log.d("", "body++++++");
		Message message = new Message();
		message.what = 100;
		message.obj = body;
		handler2.sendMessage(message);
	}
	
	/**
	 * Acts as a toggle: the first call inflates the overlay and adds it, and the next call removes
	 * it and clears the field.
	 */
	private void createDialog() {
		if (dialog == null) {
			dialog = View.inflate(this, R.layout.person_code_wait, null);
			dialog.findViewById(R.id.item).setOnClickListener(this);
			
			TextView messageTt = (TextView) dialog.findViewById(R.id.message);
			messageTt.getPaint().setTypeface(Typeface.createFromAsset(getAssets(), "font/fangzhengkatongjianti.TTF"));
			messageTt.postInvalidate();
			
			TextView backTt = (TextView) dialog.findViewById(R.id.back);
			backTt.getPaint().setTypeface(Typeface.createFromAsset(getAssets(),"font/fangzhengkatongjianti.TTF"));
			backTt.setOnClickListener(this);
			backTt.postInvalidate();
			
			TextView waitTt = (TextView) dialog.findViewById(R.id.wait);
			waitTt.getPaint().setTypeface(Typeface.createFromAsset(getAssets(),"font/fangzhengkatongjianti.TTF"));
			waitTt.setOnClickListener(this);
			waitTt.postInvalidate();
			
			parentView.addView(dialog);
		} else {
			parentView.removeView(dialog);
			dialog = null;
		}
	}
	
	private AccountManagerRequest request;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.wait:
			if (dialog != null) {
				parentView.removeView(dialog);
				dialog = null;
			}
			break;
			//操作
		case R.id.operate:
			// Codes shorter than four characters are rejected locally; longer ones go to the
			// server unchanged.
			if(codeEt.getText().length() < 4){
				showMessage("验证码不能少于4位");
			}else{
				showProgressDialog("", "验证中...");
				if(request==null){
					request = new AccountManagerRequest(this);
				}
				if(validType==3){
					request.bind(MESSAGE_bind, id, codeEt.getText().toString(), phone);
				}else {
					request.validCheck(MESSAGE_check, id, codeEt.getText().toString(), validType);
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			
			break;
		case R.id.clear:
			codeEt.setText("");
			updateView();
			break;
		case R.id.failure:
			// For validType 1 the user may continue to the password screen unverified (isverify
			// false); other types are sent to CaptchaActivity.
			if (validType == 1) {
				Intent intent = new Intent(UserInputPINActivity.this,UserInputPWActivity.class);
				intent.putExtra("validType", validType);
				intent.putExtra("phone", phone);
				intent.putExtra("id", id);
				intent.putExtra("uid", uid);
				intent.putExtra("code", codeEt.getText().toString());
				intent.putExtra("isverify", false);
				startActivity(intent);
			} else {
				Intent intent = new Intent(UserInputPINActivity.this,CaptchaActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.reacquire:
			// The counter rises before the parity test, so the first tap (2) asks for a voice
			// call, the second (3) for an SMS, and the calls keep alternating.
			number ++;
			if(request==null){
				request = new AccountManagerRequest(this);
			}
			showProgressDialog("提示", "正在发送短信...");
			if (number % 2 == 0) {
				Log.d("DevLog", "======================voice");
				request.valid(MESSAGE_ValidMoblie, phone, validType, 2);
			} else {
				Log.d("DevLog", "======================sms");
				request.valid(MESSAGE_ValidMoblie, phone, validType, 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back toggles the overlay instead of leaving at once; the overlay's back view is what
			// finishes the screen.
			createDialog();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Resend counter, read by receiveMessage and the countdown to choose between SMS and voice
	 * wording.
	 */
	private int number = 1;
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps the clear button visible only while the field holds text.
		updateView();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
}
