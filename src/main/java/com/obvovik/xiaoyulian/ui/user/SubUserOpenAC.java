/*
 * Runs a screen that opens a sub-account for a mobile number in two steps: first a verification
 * code is requested, then the number and code are submitted. The code button checks the number and
 * calls validBindShareUser. Its reply reaches receiveMessage, which stores uid and id and starts a
 * 60-second countdown on the button, driven by handler messages with what 100. The register button
 * then checks the number and code and calls bindShareUser with the stored id. Each reply is shown
 * in a dialog.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.NetWorkManagerRequest;
import com.obvovik.xiaoyulian.model.RandCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubUserOpenAC extends BaseActivity implements View.OnClickListener {

	private EditText account = null, invite = null,txt_verificationcode=null;
	private Button btnRegister,btn_getverificationcode;

	// 注册请求参数
	private long uid;

	private String sid = null;


	/**
	 * These values come back as msg.what on the network replies, and receiveMessage uses them to
	 * tell the two requests apart.
	 */
	protected final int MESSAGE_validBindShareUser = 2000;

	protected final int MESSAGE_BindShareUser = 2001;


	private NetWorkManagerRequest netWorkManagerRequest = null;

	/**
	 * Creates one NetWorkManagerRequest for this activity on first use and reuses it for both
	 * requests.
	 */
	private NetWorkManagerRequest getDataServer() {
		if (netWorkManagerRequest == null) {
			netWorkManagerRequest = new NetWorkManagerRequest(this);
		}
		return netWorkManagerRequest;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.subuser_open);
		getTopBarHandler().setMidTitle("子账号开通");
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick so the handler stops updating the button once the
		// activity is gone.
		handler.removeMessages(100);
		super.onDestroy();
	}

	@Override
	protected void receiveMessage(Message msg) {
		// Status 200 means success. A non-null failure shows the server message with the status in
		// brackets. A null reply only dismisses the progress dialog.
		if (msg.what == MESSAGE_validBindShareUser) {
			this.cancelProgressDialog();
			JsonResultFinal<RandCode> jr = (JsonResultFinal<RandCode>) msg.obj;
			if ((jr != null) && (jr.status == 200)) {
				RandCode randCodeEx = jr.oData;
				uid = randCodeEx.getUid();
				// The id saved here is what onClick later passes to bindShareUser.
				id = randCodeEx.getId();
				showMessage("验证码已发送，请注意接收！");
				countDown();
			} else if (jr != null) {
				showErrMessage(null, jr.message + "[" + jr.status + "]");
			}

		}
		else if (msg.what == MESSAGE_BindShareUser) {
			this.cancelProgressDialog();
			JsonResultFinal<Boolean> jr = (JsonResultFinal<Boolean>) msg.obj;
			if ((jr != null) && (jr.status == 200)) {
				showErrMessageReturn(null, "恭喜您，子账号添加成功！账号密码已发送到子账号手机上！");
			}  else if (jr != null) {
				showErrMessage(null, jr.message);
			} else {
				showErrMessage(null, "开通失败，未知错误！");
			}

		}
	}

	/**
	 * Seconds left on the countdown; countDown resets it to 60.
	 */
	private int count = 60;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick decrements count and posts itself again one second later. Starting at 60,
			// the button reads 59秒 after the first second. When count reaches 0, the label is
			// restored and the button is enabled, about 60 seconds in all.
			if (msg.what == 100) {
				count--;
				if (count > 0) {
					btn_getverificationcode.setText(count+"秒");
					Message message = new Message();
					message.what = 100;
					handler.sendMessageDelayed(message, 1000);
				}else {
					btn_getverificationcode.setText("获取验证码");
					btn_getverificationcode.setEnabled(true);
				}
			}
		}
	};


	private void countDown() {
		// Disabling the button stops a second code request while the countdown runs.
		btn_getverificationcode.setEnabled(false);
		count=60;
		btn_getverificationcode.setText(count+"秒");
		Message message = new Message();
		message.what = 100;
		handler.sendMessageDelayed(message, 1000);
		
	}

	public static boolean isNO(String number) {
		// The * allows zero digits, so an empty string also returns true.
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(number);
		return m.matches();
	}

	/**
	 * Needs a leading 1, one digit 3-8, then exactly nine digits. For example,
	 * 13812345678 matches. Null input makes Pattern.matcher throw.
	 */
	public static boolean isMobileNO(String mobile) {
		Pattern p = Pattern.compile("^[1][3-8]\\d{9}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	private void initViews() {
		account = (EditText) findViewById(R.id.account);
		// Shows a numeric keyboard, although isMobileNO still does the real format check.
		account.setInputType(InputType.TYPE_CLASS_NUMBER);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		
		btn_getverificationcode = (Button) findViewById(R.id.btn_getverificationcode);
		txt_verificationcode=(EditText) findViewById(R.id.txt_verificationcode);

		btn_getverificationcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = account.getText().toString();
				if (mobile == null || mobile.trim().length() == 0) {
					showMessage("请正确输入手机号！");
				} else if (!isMobileNO(mobile)) {
					showMessage("请正确输入手机号！");
				} else {

					showProgressDialog("提示", "验证码获取中...");
					getDataServer().validBindShareUser(MESSAGE_validBindShareUser, mobile.trim());
				}
			}

		});

	}
	private String id = null;
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRegister) {
			String accountStr = account.getText().toString();
			
			String verificationcode=txt_verificationcode.getText().toString();
			// Same phone rules as the code button, and any non-empty code is accepted here.
			if ((account == null || accountStr.trim().length() == 0)) {
				showMessage("请正确输入手机号！");
			} else if (!isMobileNO(accountStr)) {
				showMessage("请正确输入手机号！");
			} else if(verificationcode==null||verificationcode.length()<=0){
				showMessage("请正确输入验证码");
			}else{

				showProgressDialog("提示", "提交服务器中...");
				// id is whatever the last successful code reply stored; it is null if no code was
				// requested on this screen.
				getDataServer().bindShareUser(MESSAGE_BindShareUser, accountStr,id, verificationcode);
			}

		}

	}


}
