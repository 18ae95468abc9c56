/*
 * First screen of the phone flow: the user enters a phone number, the format is checked against a
 * regex, and the server is asked to send an SMS code. On success the next screen,
 * UserInputPINActivity, is started with validType, phone, id and uid. This screen stays open and
 * finishes only when the "notification_userlogin" or "notification_userbind" notification reaches
 * onLogin or onBind. For registration (validType 1) a banner image is loaded and scaled to the
 * screen width, with a local drawable as fallback.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvivex.openapi2.JsonResultFinal;
import com.obvivex.openapi2.SDKUserManager;
import com.obvovik.util.AsyncImageLoader;
import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.AccountManagerRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号输入
 */
public class UserInputPhoneActivity extends BaseActivity implements View.OnClickListener ,TextWatcher{
	// Variable Declare
	// "validType" "3" 绑定手机号 || "1" 注册   || "2" 忘记密码
	private int validType;
	/**
	 * The only request this screen sends, so receiveMessage treats every message as its reply
	 * without checking the code.
	 */
	private final int MESSAGE_ValidMoblie = 1010;
	/**
	 * Remote banner source; the local person_register_banner drawable replaces it when no image is
	 * available.
	 */
	private static String url ="http://app.example/image/regimage.png";
	/**
	 * Filled from the SMS reply and forwarded to the code input screen.
	 */
	private String id = null;
	// UI声明
	private EditText telephoneEt;
	private Button clearBt,operateBt;
	private ImageView adIv;
	private long uid;
	// 网络请求Rquest
	private AccountManagerRequest request;

	@Override
	protected void receiveMessage(Message msg) {
		// The progress dialog is closed first so it never stays open, whatever the reply.
		cancelProgressDialog();
		@SuppressWarnings("unchecked")
		JsonResultFinal<SDKUserManager.RandCodeEx> jr = (JsonResultFinal<SDKUserManager.RandCodeEx>) msg.obj;
		if(jr != null && jr.status == 200) {
			SDKUserManager.RandCodeEx randCodeEx =  jr.oData;

			uid = randCodeEx.getUid();
			id = randCodeEx.getId();
			showMessage("验证码已发送");

			// This activity is not finished here; the user can come back to change the number.
			Intent intent = new Intent(UserInputPhoneActivity.this, UserInputPINActivity.class);
			intent.putExtra("validType", validType);
			intent.putExtra("phone", telephoneEt.getText().toString());
			intent.putExtra("id", id);
			intent.putExtra("uid", uid);
			startActivity(intent);

		} else if(jr != null) {
			showErrMessage(null, jr.message + "["+jr.status+"]");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_register_1);
		initData();
		initNavigationBar();
		initView();
		updateView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the notification observers added in initData so the center no longer calls into a
		// destroyed activity.
		getNotificationCenter().removeObserver(this);
	}

	private void initData(){
		validType = getIntent().getIntExtra("validType", 0);
		// Removing before adding keeps a single registration per name; the handlers are found by
		// the method names "onLogin" and "onBind", so renaming those methods stops the callbacks.
		getApp().getNotificationCenter().removeObserver(this, "notification_userlogin");
		getApp().getNotificationCenter().addObserver(this, "notification_userlogin", "onLogin");

		getApp().getNotificationCenter().removeObserver(this, "notification_userbind");
		getApp().getNotificationCenter().addObserver(this, "notification_userbind", "onBind");
	}
	private void initNavigationBar() {

		// Values other than 1 and 2, including 3 and the default 0, get the bind title.
		if(validType == 1)
		{
			getTopBarHandler().setMidTitle("新用户");
		} else if(validType == 2){
			getTopBarHandler().setMidTitle("修改密码");
		}else{
			getTopBarHandler().setMidTitle("绑定账号");
		}
	}

	private void initView() {

		// 找View
		adIv = (ImageView) findViewById(R.id.adIv);
		telephoneEt = (EditText) findViewById(R.id.telephone);
		clearBt = (Button) findViewById(R.id.clear);
		operateBt = (Button) findViewById(R.id.operate);

		// 绑定监听器
		telephoneEt.addTextChangedListener(this);
		clearBt.setOnClickListener(this);
		operateBt.setOnClickListener(this);

		operateBt.setTextColor(Color.parseColor("#ffffff"));

		// The banner appears only for registration; other flows hide it.
		if(validType == 1)
		{
			loadImage();
		}
		else
		{
			adIv.setVisibility(View.GONE);
		}
	}

	private void updateView() {
        if (telephoneEt.getText().toString().length() > 0) {
        	clearBt.setVisibility(View.VISIBLE);
        } else {
        	clearBt.setVisibility(View.GONE);
        }
	}

	/**
	 * loadDrawable returns a cached image right away or null, and may later call imageLoaded;
	 * either path sets the view height to width × intrinsic height / intrinsic width, e.g. width
	 * 1080 with a 640×200 image gives 216000 / 640 = 337.
	 */
	private void loadImage(){
		int width = ScreenUtility.getSreenWidth(this);

		AsyncImageLoader imageLoader =new AsyncImageLoader();
		Drawable cachedImage =imageLoader.loadDrawable(url ,new AsyncImageLoader.ImageCallback()
		{
		                public void imageLoaded(Drawable imageDrawable , String imageUrl)
		                {
		                        if(imageDrawable != null)
		                        {
		                        	LinearLayout.LayoutParams
									params = (LinearLayout.LayoutParams) adIv.getLayoutParams();
									params.height = (width * imageDrawable.getIntrinsicHeight())
											/ imageDrawable.getIntrinsicWidth();
									adIv.setLayoutParams(params);
		                        	adIv.setBackgroundDrawable(imageDrawable);
		                        }
		                        else
		                        {
		                        	Drawable d = getResources().getDrawable(R.drawable.person_register_banner);
		                        	LinearLayout.LayoutParams
									params = (LinearLayout.LayoutParams) adIv.getLayoutParams();
									params.height = (width * d.getIntrinsicHeight())
											/ d.getIntrinsicWidth();
									adIv.setLayoutParams(params);
		                        	adIv.setBackgroundDrawable(d);
		                        }
		                }
		      });

		// Only the cached path sets the view visible.
		if(cachedImage!=null)
		{
			LinearLayout.LayoutParams
			params = (LinearLayout.LayoutParams) adIv.getLayoutParams();
			params.height = (width * cachedImage.getIntrinsicHeight())
					/ cachedImage.getIntrinsicWidth();
				adIv.setLayoutParams(params);
				adIv.setBackgroundDrawable(cachedImage);
			adIv.setVisibility(View.VISIBLE);
		}
		else
		{
			Drawable d = getResources().getDrawable(R.drawable.person_register_banner);
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adIv.getLayoutParams();
			params.height = (width * d.getIntrinsicHeight())
					/ d.getIntrinsicWidth();
				adIv.setLayoutParams(params);
        	adIv.setBackgroundDrawable(d);
		}
	}

	/**
	 * 正则表达式来判断手机号的正确性
	 * @param mobile
	 */
	 public static boolean isMobileNO(String mobile) {
        // Accepts exactly 11 digits starting with 1 and a second digit from 3 to 8: "13812345678"
        // matches, while "12812345678" and "+8613812345678" do not.
        Pattern p = Pattern.compile( "^[1][3-8]\\d{9}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

	/**
	 * Called by name through the notification center, so the signature with one Object parameter
	 * must stay.
	 */
	public void onLogin(Object object) { finish(); }
	public void onBind(Object object) { finish(); }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.operate:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				if(!isMobileNO(telephoneEt.getText().toString()))
				{
					showMessage("请正确输入手机号！");
				}
				else
				{
					if(request == null) {
						request = new AccountManagerRequest(this);
					}
					showProgressDialog("提示", "正在发送短信...");
					// Sends the phone number, the flow type and a fixed 1; the reply arrives as
					// MESSAGE_ValidMoblie.
					request.valid(MESSAGE_ValidMoblie , telephoneEt.getText().toString() , validType , 1);
				}
				break;
			case R.id.clear:
				telephoneEt.setText("");
				// Updates the clear button right away after emptying the field.
				updateView();
				break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps the clear button visible only while the field has text.
		updateView();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }

	@Override
	public void afterTextChanged(Editable s) {

	}
}
