/*
 * Settings screen with a notification switch and two buttons. initView sets the switch from the
 * stored setting and registers the activity as its listener. onSwitch writes the new state both to
 * the settings and to the application field, and on turning off destroys the Notification_tip
 * instance. The help button opens GuideActivity with isFrom true, and the check button opens
 * CheckInternetActivity. receiveMessage does nothing.
 */
package com.obvovik.xiaoyulian.ui.user.about;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.obvovik.util.DebugUtil;
import com.obvovik.widget.jp.JpLinearGradient;
import com.obvovik.widget.jp.JpSwitchView;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.ui.CheckInternetActivity;
import com.obvovik.xiaoyulian.ui.Notification_tip;

/**
 * <p>Title: 设置页面</p>
 */
public class SettingActivity extends BaseActivity implements JpSwitchView.onClickJpSwitchViewLisenter,View.OnClickListener {

	private final String tag = SettingActivity.class.getSimpleName();

	private Button helpBt;
	private Button checkBt;
	private JpSwitchView sv_shownotification;
	private JpLinearGradient shadowview;
	private Resources res;

	@Override
	protected void receiveMessage(Message msg) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_about_setting);
		initNavigationBar();
		initView();
	}

	/**
	 * 初始化顶部导航条
	 */
	private void initNavigationBar() {
		this.getTopBarHandler().setMidTitle("设置");
	}

	private void initView() {
		sv_shownotification=(JpSwitchView) findViewById(R.id.sv_shownotification);
		sv_shownotification.setOnClickJpSwitchViewLisenter(this);
		// The initial state is read from the settings so the switch matches the saved value on
		// every open.
		sv_shownotification.setIsOn(this.getSetting().getIsShowNotification());
		
		helpBt = (Button) findViewById(R.id.help);
		helpBt.setOnClickListener(this);
		
		checkBt = (Button) findViewById(R.id.check);
		checkBt.setOnClickListener(this);
		
		shadowview = (JpLinearGradient) findViewById(R.id.shadowview);
        res = getResources();
        shadowview.setStartColor(res.getColor(R.color.cl_shadow_sell_start));
        shadowview.setEndColor(res.getColor(R.color.cl_shadow_sell_end));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help:
			Intent it = new Intent(this, GuideActivity.class);
			// With isFrom true the guide finishes back to this screen instead of starting the main
			// tab.
			it.putExtra("isFrom", true);
			startActivity(it);
			break;

		case R.id.check:
			Intent check = new Intent(this,CheckInternetActivity.class);
			startActivity(check);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSwitch(JpSwitchView switchView, boolean isOn) {
		// Only this switch is handled; a callback from any other switch just logs an error.
		if(switchView==sv_shownotification)
		{
			this.getSetting().setIsShowNotification(isOn);
			XYApplication appdata = getApp();
			// The application field is kept equal to the stored setting so both reflect the same
			// choice.
			appdata.blIsShowNotification= isOn;
			if(!isOn)
			{
				// Turning notifications off removes the current notification straight away through
				// its shared instance.
				Notification_tip noti = Notification_tip.getInstance(this);
				noti.destroy();
			}
			DebugUtil.d(tag, "blIsShowNotification"+this.getSetting().getIsShowNotification());
		}
		else
		{
			DebugUtil.e(tag, "onSwitch error");
		}
	}
}
