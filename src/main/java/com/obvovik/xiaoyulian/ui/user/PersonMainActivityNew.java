/*
 * Personal-centre home screen that shows the account name, the balance and any current membership
 * name, with rows leading to recharge, package purchase, settings, about and profile screens.
 * Recharge, package and profile send logged-out users to login instead. Each onResume hides the
 * membership row and fires a balance request and a user-packages request, and their replies arrive
 * in receiveMessage keyed by message code. The balance is cached in settings and drawn by
 * updateView, which also runs on the login, bind and purchase notifications registered in
 * initData.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvivex.openapi2.SDKPayManager;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.PackageBusinessRequestNew;
import com.obvovik.xiaoyulian.dataservice.PaymentManagerRequest;
import com.obvovik.xiaoyulian.model.UserPackages;
import com.obvovik.xiaoyulian.ui.user.about.AboutActivity;
import com.obvovik.xiaoyulian.ui.user.about.SettingActivity;
import com.obvovik.xiaoyulian.ui.user.packages.PackageBuyActivity;
import com.obvovik.xiaoyulian.ui.user.packages.PackageRechargeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PersonMainActivityNew extends BaseActivity implements
		View.OnClickListener {
	private TextView  accountTt;
	private TextView  rechargeTt;
	private TextView  menberTt;
	private PaymentManagerRequest request;
	/**
	 * The request objects send these codes back as msg.what, and receiveMessage branches on them.
	 */
	private final int MESSAGE_balance = 2020;
	private final int MESSAGE_mypackages = 2021;

	@Override
	protected void receiveMessage(Message msg) {
		if (msg.what == MESSAGE_balance) {
			// The cast is unchecked; msg.obj must be the result type produced by sdkPaymentMy.
			JsonResultFinal<SDKPayManager.UserDepositEx> jr = (JsonResultFinal<SDKPayManager.UserDepositEx>)msg.obj;
			if(jr!=null && jr.status == 200){
				SDKPayManager.UserDepositEx userDepositEx = jr.oData;
				// Locale.US keeps "." as the decimal separator on any device locale, and "%.2f"
				// pads or rounds to two places, so 12.5 becomes "12.50".
				String balance = String.format(Locale.US, "%.2f", Double.valueOf(userDepositEx.getBalance()));
				getSetting().setBalance(balance);
				Log.d("Jpwang", "balance==================" + (balance));
			}else{
				// A failed reply clears the cached balance, so updateView shows "--" instead of a
				// stale amount.
				getSetting().setBalance("");
			}
			updateView();
		} else if(msg.what == MESSAGE_mypackages) {
			// Scans the services of the single returned package. Every unexpired service whose app
			// equals "xiaoyulian" reveals the membership row and writes its name, so the last
			// match wins.
			JsonResultFinal<UserPackages> jrf = (JsonResultFinal<UserPackages>)msg.obj;
    		if(jrf!=null && jrf.status==200){
    			List<UserPackages> userPackages = new ArrayList<UserPackages>();
    			userPackages.clear();
        		
    			UserPackages userPackage = jrf.oData;
	    		if(userPackage != null){
	    			userPackages.add(userPackage);
	    			for(int i = 0; i < userPackage.getAllServices().size(); i++){
	    				if(userPackage.getAllServices().get(i).getServiceInfo()!=null && 
	    				   userPackage.getAllServices().get(i).getServiceInfo().getApp()!=null &&
	    				   userPackage.getAllServices().get(i).getServiceInfo().getApp().equals("xiaoyulian")){
	    					//该服务还在有效期
	    					long nowtime = System.currentTimeMillis();
	    					// End time is in seconds and is scaled to milliseconds to compare with
	    					// currentTimeMillis; an end of 100 becomes 100000 ms. The L suffix
	    					// makes the product a long.
	    					if(nowtime <= userPackage.getAllServices().get(i).getEndTime() * 1000L){
	    						String vipName = userPackage.getAllServices().get(i).getServiceInfo().getName();
	    						if(menberTt != null){
	    							findViewById(R.id.menberitem).setVisibility(View.VISIBLE);
	    		    				menberTt.setText(vipName);
	    						}
	    					}
	    				}
	    			}
	    		}
    		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_main_update);

		// 注册监听消息，进而更新界面
		initData();
		initNavigationBar();
		initView();
		updateView();

	}

	/**
	 * Null or non-Boolean arguments are ignored; true closes open dialogs and finishes this
	 * screen.
	 */
	@Override
	public void onClose(Object arg) {
		if(arg==null||!(arg instanceof Boolean) ){
			return ;
		}
		Boolean bflag = (Boolean)arg;
		if(bflag){
			closeAllDailog();
			this.finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// INVISIBLE keeps the row's space in the layout. The row reappears only if the packages
		// reply finds an unexpired matching service.
		findViewById(R.id.menberitem).setVisibility(View.INVISIBLE);
		requestData();
		requestDataOfMyPackages();
		// This draws the cached balance at once; the balance reply calls updateView again with
		// fresh data.
		updateView();
	}

	/**
	 * This runs only when logged in, and a new request object is built on each resume, unlike the
	 * reused request field.
	 */
	private void requestDataOfMyPackages() {
		if (BaseUtil.checkLoginedValidate(this)) {
			PackageBusinessRequestNew packageReq = new PackageBusinessRequestNew(this);
			packageReq.getUserProduct(MESSAGE_mypackages);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApp().getNotificationCenter().removeObserver(this);
	}

	// 注册登陆、绑定、购买的监听消息，进而更新界面
	private void initData() {
		// Each name is removed before being added, so repeated calls do not stack registrations;
		// the third argument names onLoginOk, onBind or onBuyOk.
		getApp().getNotificationCenter().removeObserver(this,
				"notification_userlogin");
		getApp().getNotificationCenter().addObserver(this,
				"notification_userlogin", "onLoginOk");
		getApp().getNotificationCenter().removeObserver(this,
				"notification_userbind");
		getApp().getNotificationCenter().addObserver(this,
				"notification_userbind", "onBind");
		getApp().getNotificationCenter().removeObserver(this,
				"notification_buyok");
		getApp().getNotificationCenter().addObserver(this,
				"notification_buyok", "onBuyOk");
	}

	private void initNavigationBar() {

	}

	private void initView() {
		// 外面布局
		findViewById(R.id.rechargeItem).setOnClickListener(this);
		findViewById(R.id.packageItem).setOnClickListener(this);
		findViewById(R.id.settingItem).setOnClickListener(this);
		findViewById(R.id.aboutItem).setOnClickListener(this);

		// 里面布局
		findViewById(R.id.recharge).setOnClickListener(this);
		findViewById(R.id.service).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.PersonUpdate_UserImg).setOnClickListener(this);
		findViewById(R.id.PersonUpdate_UserName).setOnClickListener(this);
		findViewById(R.id.PersonUpdate_UserVip).setOnClickListener(this);

		accountTt = (TextView) findViewById(R.id.PersonUpdate_UserName);
		rechargeTt = (TextView) findViewById(R.id.rechargetext);
		menberTt = (TextView)findViewById(R.id.menber);
	}

	private void requestData() {
		if (BaseUtil.checkLoginedValidate(this)) {
			// The payment request is created once and reused for every balance fetch.
			if (request == null) {
				request = new PaymentManagerRequest(this);
			}
			request.sdkPaymentMy(MESSAGE_balance);
		}
	}

	// 更新界面
	private void updateView() {
		if (BaseUtil.checkLoginedValidate(this)) { // 已登录时显示账号和余额，否则显示未登录
			findViewById(R.id.PersonUpdate_UserVip).setVisibility(View.VISIBLE);
			accountTt.setText(getSetting().getAccount());
			// A null or empty balance shows "--"; a cached "12.50" shows "￥12.50".
			if( !(getSetting().getBalance()==null || getSetting().getBalance().length()<=0 )){
				rechargeTt.setText( "￥" + getSetting().getBalance());
			}else{
				rechargeTt.setText("--");
			}
			getSetting().getUserstatus();
		} else {
			findViewById(R.id.PersonUpdate_UserVip).setVisibility(View.GONE);
			accountTt.setText("未登录");
			rechargeTt.setText("--");
		}
	}

	public void onLoginOk(Object object) {
		this.updateView();
	}

	public void onBind(Object object) {
		this.updateView();
	}

	public void onBuyOk(Object object) {
		this.updateView();
	}

	/**
	 * Inner and outer layouts give two ids per row, and each pair routes identically. Settings and
	 * about open regardless of login; the profile case is last, so falling out of it ends the
	 * switch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:
		case R.id.rechargeItem: {
			if (BaseUtil.checkLoginedValidate(this)) {
				Intent intent = new Intent(this, PackageRechargeActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserLoginActivity.class);
				startActivity(intent);
			}

			break;
		}
		case R.id.service:
		case R.id.packageItem: {
			if (BaseUtil.checkLoginedValidate(this)) {
				Intent intent = new Intent(this, PackageBuyActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserLoginActivity.class);
				startActivity(intent);
			}
			break;
		}
		case R.id.setting:
		case R.id.settingItem:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;

		case R.id.about:
		case R.id.aboutItem:
			Intent intent1 = new Intent(this, AboutActivity.class);
			startActivity(intent1);
			break;
		case R.id.PersonUpdate_UserName:
		case R.id.PersonUpdate_UserImg:
		case R.id.PersonUpdate_UserVip: {
			if (BaseUtil.checkLoginedValidate(this)) {
				Intent intent2 = new Intent(this,
						PersonInformationActivity.class);
				startActivity(intent2);
			} else {
				Intent intent2 = new Intent(this, UserLoginActivity.class);
				startActivity(intent2);
			}
		}
		}

	}

}
