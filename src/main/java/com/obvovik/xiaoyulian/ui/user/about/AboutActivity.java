/*
 * Shows the about screen with the installed version name and buttons for update, feedback and
 * support. Version replies reach receiveMessage in two forms. A MESSAGE_CHECKVERSION result
 * carries an AppUpdate and is answered directly with an upgrade dialog. MESSAGE_UPDATEVERSION1 to
 * 4 form a chain: each reply either passes its result string to getUpgradeVersion or repeats the
 * request under the next code. That call's JSON answer arrives under MESSAGE_UPDATEVERSION, is
 * compared with the installed version code and handed to UpdateVersion.
 */
package com.obvovik.xiaoyulian.ui.user.about;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivex.openapi2.AppUpdate;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.util.DeviceUtil;
import com.obvovik.widget.jp.JpLinearGradient;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.VersionUpgradeRequest;
import com.obvovik.xiaoyulian.ui.UpdateVersion;
import com.obvovik.xiaoyulian.ui.user.UpdateVersionView;

import java.util.HashMap;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout updateLayout ;
	private Button feedbackbtn, supportbtn;
	private TextView txt_versionName = null;
	private Resources res;
	private JpLinearGradient shadowview;

	private VersionUpgradeRequest versionUpgradeRequest = null;

	/**
	 * Request codes that route replies in receiveMessage; a failure under UPDATEVERSION1 to 3
	 * re-requests under the next code.
	 */
	private int MESSAGE_CHECKVERSION = 1022;
	private final int MESSAGE_UPDATEVERSION1 = 2016;
	private final int MESSAGE_UPDATEVERSION2 = 2017;
	private final int MESSAGE_UPDATEVERSION3 = 2018;
	private final int MESSAGE_UPDATEVERSION4 = 2019;
	private final int MESSAGE_UPDATEVERSION = 2020;

	/**
	 * Installed version code, read in onCreate and passed with every getUpgradeVersion call.
	 */
	private int mLocalVersionCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_xiaoyulian);
		getTopBarHandler().setMidTitle("关于");

		initView();

		txt_versionName = (TextView) findViewById(R.id.txt_versionName);
		txt_versionName.setText("当前版本: " + DeviceUtil.getDeviceUtil(this).getVersionName());
		mLocalVersionCode = DeviceUtil.getDeviceUtil(this).getVersionCode();
	}

	private void initView() {
		updateLayout = (LinearLayout) findViewById(R.id.update);
		feedbackbtn = (Button) findViewById(R.id.feedback);
		supportbtn = (Button) findViewById(R.id.support);

		updateLayout.setOnClickListener(this);
		feedbackbtn.setOnClickListener(this);
		supportbtn.setOnClickListener(this);

		shadowview = (JpLinearGradient) findViewById(R.id.shadowview);
		res = getResources();
		shadowview.setStartColor(res.getColor(R.color.cl_shadow_sell_start));
		shadowview.setEndColor(res.getColor(R.color.cl_shadow_sell_end));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void receiveMessage(Message msg) {
		if (msg.what == MESSAGE_CHECKVERSION) {
			final JsonResultFinal<AppUpdate> jrf = (JsonResultFinal<AppUpdate>) msg.obj;
			// A missing result or any status other than 200 shows the failure dialog.
			if (jrf != null && jrf.status == 200) {
				final AppUpdate version = jrf.oData;
				int versionCode = DeviceUtil.getDeviceUtil(this).getVersionCode();
				String versionName = DeviceUtil.getDeviceUtil(this).getVersionName();
				// An update is offered only when the server number is strictly higher, e.g. server
				// 12 against installed 11. Equal or lower falls through to the up-to-date dialog.
				if (version != null && version.getVersionNumber() > versionCode) {
					String message = "当前版本:" + versionName + "\n";
					message += "最新版本:" + version.getVersionName() + "\n";
					// A forced update uses a dialog that cannot be cancelled and has no decline
					// button. Confirming clears the remembered password, opens the update URL with
					// ACTION_VIEW and finishes this screen.
					if (version.isForceUpdate()) {
						new AlertDialog.Builder(this).setTitle("升级提示！").setMessage(message + jrf.oData.getIntro()).setCancelable(false)
								.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										getSetting().clearRememberPwd();
										Uri uri = Uri.parse(version.getUrl());
										Intent it = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(it);
										finish();
									}
								}).show();
					} else {
						// An optional update can be declined with the negative button; confirming
						// does the same as above but keeps this screen open.
						new AlertDialog.Builder(this).setTitle("升级提示！").setMessage(message + version.getIntro())
								.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										getSetting().clearRememberPwd();
										Uri uri = Uri.parse(version.getUrl());
										Intent it = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								}).setNegativeButton("暂不升级", null).show();
					}
				} else {
					showDialogforMessage(this, true, msg.arg1, "当前是最新版本");
				}
			} else {
				showDialogforMessage(this, true, msg.arg1, "检查更新失败");
			}
		} else if (msg.what == this.MESSAGE_UPDATEVERSION1) {
			// A reply counts as successful only with arg1 200 and a non-null payload; otherwise
			// the request is repeated under the next code.
			if (msg != null && msg.arg1 == 200 && msg.obj != null) {
				versionUpgradeRequest.getUpgradeVersion(MESSAGE_UPDATEVERSION, msg.obj.toString(), mLocalVersionCode);
			} else {
				versionUpgradeRequest.getUpgradeUrlByServer1(MESSAGE_UPDATEVERSION2);
			}
		} else if (msg.what == this.MESSAGE_UPDATEVERSION2) {
			if (msg != null && msg.arg1 == 200 && msg.obj != null) {
				versionUpgradeRequest.getUpgradeVersion(MESSAGE_UPDATEVERSION, msg.obj.toString(), mLocalVersionCode);
			} else {
				versionUpgradeRequest.getUpgradeUrlByServer1(MESSAGE_UPDATEVERSION3);
			}
		} else if (msg.what == this.MESSAGE_UPDATEVERSION3) {
			if (msg != null && msg.arg1 == 200 && msg.obj != null) {
				versionUpgradeRequest.getUpgradeVersion(MESSAGE_UPDATEVERSION, msg.obj.toString(), mLocalVersionCode);
			} else {
				versionUpgradeRequest.getUpgradeUrlByServer1(MESSAGE_UPDATEVERSION4);
			}
		} else if (msg.what == this.MESSAGE_UPDATEVERSION4) {
			// Last step of the chain: a failure here ends it with no dialog.
			if (msg != null && msg.arg1 == 200 && msg.obj != null) {
				versionUpgradeRequest.getUpgradeVersion(MESSAGE_UPDATEVERSION, msg.obj.toString(), mLocalVersionCode);
			}
		} else if (msg.what == this.MESSAGE_UPDATEVERSION) {
			if (msg != null && msg.arg1 == 200 && msg.obj != null) {
				JSONObject jo;
				try {
					// Concatenating with an empty string turns the payload into text; malformed
					// JSON throws and ends in the catch below.
					jo = new JSONObject("" + msg.obj);
					if (jo != null) {
						// Every listed key must be present, since JSONObject.get throws for a
						// missing key, which also leads to the failure dialog.
						String[] key = new String[] { "apkPackage", "appName", "appSize", "appType", "bakDownUrl", "description", "downUrl", "id",
								"insertTime", "isForceUpdate", "isPub", "proxyNodes", "pubTime", "versionCode", "versionName" };
						HashMap<String, Object> versionData = new HashMap<String, Object>();
						for (int i = 0; i < key.length; i++) {
							versionData.put(key[i], jo.get(key[i]));
						}

						int versionCode = DeviceUtil.getDeviceUtil(this).getVersionCode();
						if (versionData.get("versionCode") != null) {
							String strCode = String.valueOf(versionData.get("versionCode"));
							if (strCode != null && strCode.length() > 0) {
								// Compared as integers, so "15" against installed 15 reports up to
								// date. A non-numeric code throws NumberFormatException, caught
								// below.
								if (Integer.valueOf(strCode) <= versionCode) {
									showDialogforMessage(this, true, msg.arg1, "当前是最新版本");
									return;
								}
							}
						}
						// Renames the server fields to the keys handed to UpdateVersion: isforce,
						// url, intro, versionCode and versionName.
						HashMap<String, Object> temp = new HashMap<String, Object>();
						temp.put("isforce", versionData.get("isForceUpdate"));
						temp.put("url", versionData.get("downUrl"));
						temp.put("intro", versionData.get("description"));
						temp.put("versionCode", versionData.get("versionCode"));
						temp.put("versionName", versionData.get("versionName"));
						UpdateVersion updateVersion = new UpdateVersion(this, temp);
						updateVersion.checkUpdate();
						Log.d("", "===================updateVersion");
					}
				} catch (Exception e) {
					Log.e("AboutActivity", "version check failed", e);
					showDialogforMessage(this, true, msg.arg1, "检查更新失败");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.update:
			// The update row only builds an UpdateVersionView with this activity; no request is
			// sent here directly.
			new UpdateVersionView(this);
			break;
		case R.id.feedback:
			intent = new Intent(AboutActivity.this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.support:
			intent = new Intent(AboutActivity.this, CustomerSupportActivity.class);
			startActivity(intent);
			break;
		}
	}
}
