/*
 * Shows the main account's share-package info and lets the user unbind after a confirmation.
 * onCreate fetches the package info, and receiveMessage writes its main text into txt_superInfo.
 * The unbind button opens a confirm dialog, whose OK button calls unbinder; unbinder sends
 * unbindShareUser with the current user id. That reply also arrives in receiveMessage, and every
 * outcome is shown with showErrMessageReturn.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.NetWorkManagerRequest;
import com.obvovik.xiaoyulian.model.SubUserInfo;
import com.obvovik.xiaoyulian.model.SubUserPackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 超级用户
 * @SuperUserAC.java
 * 
 */
public class SuperUserAC extends BaseActivity  implements View.OnClickListener{
	private TextView txt_superInfo;

	protected final int MESSAGE_sharePackageInfo = 2000;

	protected final int MESSAGE_unbindShareUser = 2001;

	/**
	 * 子账号信息
	 */
	protected List<SubUserInfo> subUserInfoes = new ArrayList<SubUserInfo>();

	protected Button btn_creatersubuser;

	private SubUserPackageInfo subUserPackageInfo;


	protected ListView listView;

	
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
		this.setContentView(R.layout.superuserinfo);
		getTopBarHandler();
		txt_superInfo=(TextView) findViewById(R.id.txt_superInfo);
		Button btn_unbinder=(Button) findViewById(R.id.btn_unbinder);
		btn_unbinder.setOnClickListener(this);
		// No progress dialog is shown for this request, so the matching branch in receiveMessage
		// does not cancel one.
		getDataServer().sharePackageInfo(MESSAGE_sharePackageInfo);
	}
	public  void unbinder(){
		showProgressDialog("提示", "提交服务器解绑中...");
		// The numeric user id is turned into a String by concatenating it with an empty string.
		getDataServer().unbindShareUser(MESSAGE_unbindShareUser, getApp().getSetting().getUserId() + "");
	}
	@Override
	protected void receiveMessage(Message msg) {
		if (MESSAGE_sharePackageInfo == msg.what) {
			JsonResultFinal<SubUserPackageInfo> jr = (JsonResultFinal<SubUserPackageInfo>) msg.obj;
			// Success also requires non-null oData. A null reply and a server error both go to
			// showErrMessageReturn.
			if ((jr != null) && (jr.status == 200) && (jr.oData != null)) {
				subUserPackageInfo = jr.oData;
				txt_superInfo.setText(subUserPackageInfo.getMain_info());
			} else if (jr != null) {
				showErrMessageReturn(null, jr.message);
			} else {
				showErrMessageReturn(null, "未知错误！");
			}

		} else if (MESSAGE_unbindShareUser == msg.what) {
			this.cancelProgressDialog();
			JsonResultFinal<Boolean> jr = (JsonResultFinal<Boolean>) msg.obj;
			// Success, server error and null reply are all reported the same way through
			// showErrMessageReturn, differing only in text.
			if ((jr != null) && (jr.status == 200)) {
				showErrMessageReturn(null, "解绑成功!");
			} else if (jr != null) {
				showErrMessageReturn(null, jr.message);
			} else {
				showErrMessageReturn(null, "未知错误！");
			}

		}

	}

	@Override
	public void onClick(View v) {
		createDialog();
	}
	private AlertDialog dialog;
	private void createDialog(){
		// The dialog is built once and reused on later clicks, but its content and listeners are
		// set again on every show.
		if (dialog == null) {	
			dialog = new AlertDialog.Builder(this).create();
		}
		dialog.show();
		dialog.setCancelable(false);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The content is replaced after show() so that the custom layout takes the place of the
		// AlertDialog's default layout.
		dialog.getWindow().setContentView(R.layout.home_dialog_loginorbuy);
		((TextView)dialog.getWindow().findViewById(R.id.title)).setText("温馨提示");
		((TextView)dialog.getWindow().findViewById(R.id.content)).setText("您确定要解除绑定吗？");
		((Button)dialog.getWindow().findViewById(R.id.operate)).setText("确定");
		dialog.getWindow().findViewById(R.id.operate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// unbinder opens its own progress dialog before this confirm dialog is cancelled.
				unbinder();
				dialog.cancel();
			}
		});
		dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}
}
