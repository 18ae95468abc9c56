/*
 * Runs the account registration screen in an SDK dialog. switchTo wires the tabs and the register
 * button to onClick. onClick validates the username and password, registers on a worker thread
 * through UserAuthentication, and hands the result to _handler. recMessage then shows success and
 * moves to the login screen, or shows the error.
 */
package com.obvivex.openapi2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class RegisterHelper implements View.OnClickListener {

	private KKSDK sdk=null;
	private Setting setting=null;
	private EditText edit_username=null;
	private EditText edit_password=null;
	public RegisterHelper(KKSDK _sdk)
	{
		this.sdk=_sdk;
	}
	public void switchTo(final Activity act,Dialog dg,IIObvivexCallBackListener _callBackListener)
	{
		// Created once and reused; after a successful registration the worker stores the account
		// and password in it.
		if(setting==null)setting=new Setting(act);
		
		dg.setContentView(ResourceUtil.getLayoutId(act,"com_obvivex_openapi_register"));
		final View tab_login=dg.findViewById(ResourceUtil.getId(act, "tab_login"));
		final View tab_register=dg.findViewById(ResourceUtil.getId(act, "tab_register"));
		edit_username=(EditText)dg.findViewById(ResourceUtil.getId(act, "edit_username"));
		edit_password=(EditText)dg.findViewById(ResourceUtil.getId(act, "edit_password"));
		final View btn_register=dg.findViewById(ResourceUtil.getId(act, "btn_register"));
		
		
		tab_login.setOnClickListener(this);
		tab_register.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		
		dg.setCancelable(false);
	    if(!dg.isShowing())
			dg.show();
	}
	    /**
	     * Bound to the Looper of the thread that constructs this helper, so recMessage runs there
	     * rather than on the worker.
	     */
	    protected Handler _handler = new Handler() {
	        public void handleMessage(Message msg) {
	        	recMessage(msg);
	        }
	    };
	@Override
	public void onClick(View v) {
		if(v.getId()==ResourceUtil.getId(v.getContext(), "tab_login")){
			   if(sdk!=null){
				   sdk.switchToLogin();
			   }
		}else if(v.getId()==ResourceUtil.getId(v.getContext(), "btn_register")){
			   final String username=edit_username.getText().toString();
			   final String password=edit_password.getText().toString();
			   // The username is checked before the password; an empty field shows an error and
			   // sends no request.
			   if(TextUtils.isEmpty(username)){
				   sdk.showErrMessage(null, "请正确填写登录账号！");
			   }else if(TextUtils.isEmpty(password)){
				   sdk.showErrMessage(null, "请正确填写密码！");
			   }else{
				sdk.showProgressDialog(null, "登录中...");
				final UserAuthentication ua=new UserAuthentication(v.getContext());
				ua.init(sdk.getSDKConfig());
				new Thread(new Runnable(){

					@Override
					public void run() {
						// The last two register arguments are passed as empty strings.
						JsonResultFinal<User> jrf=ua.register(username, password, "", "");
						
						// Credentials are saved only for a non-null result with status 200, and
						// this happens before the message is posted.
						if(jrf!=null && jrf.status==200){
							setting.setAccount(username);
							setting.setPassword(password);
						}
						Message msg=_handler.obtainMessage();
						msg.what=0;
						msg.obj=jrf;
						_handler.sendMessage(msg);
				   }}).start();
				}
		}
		
	}
	   protected void recMessage(Message msg) 
	   {
		   sdk.cancelProgressDialog();
	     @SuppressWarnings("unchecked")
		JsonResultFinal<User> jrf=(JsonResultFinal<User>) msg.obj;
	     // A null result means the request returned nothing, so the generic error at the end is
	     // shown.
	     if(jrf!=null && jrf.status==200){
	    	 sdk.showMessage("注册成功！");
	    	 sdk.switchToLogin();
	    	 return;
	     }else if(jrf!=null){
	    	 sdk.showErrMessage(null, jrf.message);
	    	 return;
	     }
	     sdk.showErrMessage(null, "登录失败，错误未知，请稍后再试！");
   }
}
