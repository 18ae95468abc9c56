/*
 * Hosts five root screens inside one activity group. Each is started through the local activity
 * manager, and its window's decor view is placed into a frame. Tab items carry their index as a
 * view tag, so clicks and the notification_changetab notification both end in selectTab, which
 * also repaints the tab bar. The activity observes three app-wide notifications from onCreate
 * until onDestroy. On creation it asks the server for the startup configuration, whose answer
 * arrives in sendMessage.
 */
package com.obvovik.xiaoyulian.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.net.DataServiceListener;
import com.obvovik.notification.NotificationCenter;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.base.NetServiceSetHelper;
import com.obvovik.xiaoyulian.dataservice.VersionUpgradeRequest;
import com.obvovik.xiaoyulian.ui.activity.PromoteActivity;
import com.obvovik.xiaoyulian.ui.activity.activity_find;
import com.obvovik.xiaoyulian.ui.app.AppActivity;
import com.obvovik.xiaoyulian.ui.home.ConnectActivity;
import com.obvovik.xiaoyulian.ui.user.PersonMainActivityNew;
import com.obvovik.xiaoyulian.ui.user.UserLoginActivity;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * The main screen: a tab bar whose five tabs (network, app, find, activity, user) host the root screens.
 */
public class MainTabActivity extends ActivityGroup implements View.OnClickListener, DataServiceListener {

	/**
	 * The six arrays are parallel: index i in TABS, ITEMS, BUTTONS, TEXTS, NORMAL and SELECT
	 * describes the same tab, so all must keep the same order and length.
	 */
	private static final Class<?>[] TABS = { ConnectActivity.class, AppActivity.class, activity_find.class,
			PromoteActivity.class, PersonMainActivityNew.class };
	private static final int[] ITEMS = { R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item4 };
	private static final int[] BUTTONS = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2,
			R.id.radio_button3, R.id.radio_button4 };
	private static final int[] TEXTS = { R.id.radio_text0, R.id.radio_text1, R.id.radio_text2, R.id.radio_text3,
			R.id.radio_text4 };
	private static final int[] NORMAL = { R.drawable.tab_network_normal, R.drawable.tab_app_normal,
			R.drawable.tab_find_normal, R.drawable.tab_activity_normal, R.drawable.tab_user_normal };
	private static final int[] SELECT = { R.drawable.tab_network_select, R.drawable.tab_app_select,
			R.drawable.tab_find_select, R.drawable.tab_activity_select, R.drawable.tab_user_select };

	private FrameLayout frame;
	private TextView promotetip;
	/**
	 * -1 means no tab is shown yet, so the first selectTab(0) is never skipped.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_3);
		frame = (FrameLayout) findViewById(R.id.frame);
		promotetip = (TextView) findViewById(R.id.promotetip);
		for (int i = 0; i < ITEMS.length; i++) {
			View item = findViewById(ITEMS[i]);
			// onClick casts this tag back to Integer to pick the tab.
			item.setTag(i);
			item.setOnClickListener(this);
		}
		NotificationCenter nc = getApp().getNotificationCenter();
		// The third argument names the public method below that handles each notification.
		nc.addObserver(this, "notification_relogin", "onRelogin");
		nc.addObserver(this, "notification_changetab", "onChangeTab");
		nc.addObserver(this, "notification_promote", "onPromote");
		selectTab(0);
		// This activity is passed as the request's listener; it implements DataServiceListener
		// through sendMessage and setHttpHeader below.
		new VersionUpgradeRequest(this).getUpgradeUrlByServer(0);
	}

	@Override
	protected void onDestroy() {
		// Observers are removed before destruction so notifications stop reaching this activity.
		getApp().getNotificationCenter().removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		selectTab((Integer) v.getTag());
	}

	private void selectTab(int index) {
		// Reselecting the tab already shown returns at once, so its screen is not started again.
		if (index == current)
			return;
		current = index;
		// The class name serves as the local activity id, and SINGLE_TOP lets a tab that was
		// already started be reused instead of created anew. Its window's decor view then replaces
		// whatever the frame showed.
		Window w = getLocalActivityManager().startActivity(TABS[index].getName(),
				new Intent(this, TABS[index]).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		frame.removeAllViews();
		frame.addView(w.getDecorView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Only the selected index gets its select icon and blue text; the other four get their
		// normal icon and grey text.
		for (int i = 0; i < ITEMS.length; i++) {
			((ImageView) findViewById(BUTTONS[i])).setImageResource(i == index ? SELECT[i] : NORMAL[i]);
			((TextView) findViewById(TEXTS[i])).setTextColor(i == index ? 0xff1e88e5 : 0xff757575);
		}
	}

	/** After a lost session or a logout every screen is closed; the login screen comes up over the tabs. */
	public void onRelogin(Object arg) {
		getApp().mLogining = true;
		startActivity(new Intent(this, UserLoginActivity.class));
	}

	public void onChangeTab(Object arg) {
		// arg must be an Integer tab index from 0 to 4; another type fails the cast, and any other
		// number is outside TABS.
		selectTab((Integer) arg);
	}

	/** The number of activities not seen yet, shown on the activity tab. */
	public void onPromote(Object arg) {
		// A count of 0 or less hides the badge; a count of 3 shows "3".
		int count = (Integer) arg;
		promotetip.setText(String.valueOf(count));
		promotetip.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** The startup configuration (DataUrl.config): where the film covers of the companion app are, and its key. */
	@Override
	public void sendMessage(Message msg) {
		JsonResult jr = (JsonResult) msg.obj;
		// Only a 200 status with an object body is used; any other answer leaves the stored
		// download address and key as they were.
		if (jr != null && jr.status == 200 && jr.data instanceof JSONObject) {
			JSONObject conf = (JSONObject) jr.data;
			// With a null fallback, a missing field stores null, which Setting.put turns into
			// removing the key.
			getApp().getSetting().setXiaoyuleDownload(conf.optString("xiaoyuleDownload", null));
			getApp().xiaoyuleverifyKey = conf.optString("verifyKey", null);
		}
	}

	@Override
	public void setHttpHeader(HttpRequestBase httpRequest) {
		NetServiceSetHelper.setHttpHeader(this, httpRequest);
	}

	private XYApplication getApp() {
		return (XYApplication) getApplication();
	}
}
