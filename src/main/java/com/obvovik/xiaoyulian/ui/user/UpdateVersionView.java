/*
 * Checks for a newer app version once it is constructed. It looks up an upgrade URL by trying up
 * to four lookups in turn, each wired to its own message code, and then fetches version info from
 * the first URL found. The constructor starts the first lookup and shows a progress dialog on the
 * host activity, so the context must be a BaseActivity. Replies arrive through sendMessage, as
 * this is a DataServiceListener, and _handler moves from stage to stage. If the server versionCode
 * is higher than the installed one, the data goes to UpdateVersion; otherwise a message is shown.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.net.DataServiceListener;
import com.obvovik.util.DeviceUtil;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.base.NetServiceSetHelper;
import com.obvovik.xiaoyulian.dataservice.VersionUpgradeRequest;
import com.obvovik.xiaoyulian.ui.UpdateVersion;

import java.util.HashMap;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class UpdateVersionView implements DataServiceListener {

	private VersionUpgradeRequest versionUpgradeRequest = null;
	private final int MESSAGE_UPDATEVERSION1 = 1016;

	private final int MESSAGE_UPDATEVERSION2 = 1017;

	private final int MESSAGE_UPDATEVERSION3 = 1018;

	private final int MESSAGE_UPDATEVERSION4 = 1019;

	private final int MESSAGE_UPDATEVERSION = 1020;

	/**
	 * Installed version code, sent together with the found URL in each version request.
	 */
	private int mLocalVersionCode = 0;

	public UpdateVersionView(Context context) {
		this.context = context;
		versionUpgradeRequest = new VersionUpgradeRequest(this);
		versionUpgradeRequest.getUpgradeUrlByServer(MESSAGE_UPDATEVERSION1);
		mLocalVersionCode = DeviceUtil.getDeviceUtil(context).getVersionCode();
		// The cast throws ClassCastException if the context is not a BaseActivity.
		this.activity = (BaseActivity) context;
		activity.showProgressDialog(null, "检测中...");
	}

	private Context context;
	private BaseActivity activity;

	protected Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any failure here moves to the next lookup: a null reply, a status other than 200,
			// null data, or a missing "url", whose JSONException the empty catch swallows.
			if (msg.what == MESSAGE_UPDATEVERSION1) {
				JsonResult js = (JsonResult) msg.obj;
				if (js != null && js.status == 200) {
					JSONObject jo = (JSONObject) js.data;
					if (jo != null) {
						try {
							String url = jo.getString("url");
							Log.d("Jpwang", "1==url==================" + url);
							versionUpgradeRequest.getUpgradeVersion(MESSAGE_UPDATEVERSION, url, mLocalVersionCode);
							return;
						} catch (Exception e) {
						}
					}					
				}
				// Stages two to four all call getUpgradeUrlByServer1 and differ only in the
				// message code, so each reply lands in the next branch.
				versionUpgradeRequest.getUpgradeUrlByServer1(MESSAGE_UPDATEVERSION2);
			} else if (msg.what == MESSAGE_UPDATEVERSION2) {
				JsonResult js = (JsonResult) msg.obj;
				if (js != null && js.status == 200) {
					JSONObject jo = (JSONObject) js.data;
					if (jo != null) {
						try {
							String url = jo.getString("url");
							Log.d("Jpwang", "2==url==================" + url);
							versionUpgradeRequest.getUpgradeVersion(MESSAGE_UPDATEVERSION, url, mLocalVersionCode);
							return;
						} catch (Exception e) {
						}
					}
				}
				versionUpgradeRequest.getUpgradeUrlByServer1(MESSAGE_UPDATEVERSION3);
			} else if (msg.what == MESSAGE_UPDATEVERSION3) {
				JsonResult js = (JsonResult) msg.obj;
				if (js != null && js.status == 200) {
					JSONObject jo = (JSONObject) js.data;
					if (jo != null) {
						try {
							String url = jo.getString("url");
							Log.d("Jpwang", "3==url==================" + url);
							versionUpgradeRequest.getUpgradeVersion(MESSAGE_UPDATEVERSION, url, mLocalVersionCode);
							return;
						} catch (Exception e) {
						}
					}
				}
				versionUpgradeRequest.getUpgradeUrlByServer1(MESSAGE_UPDATEVERSION4);
			} else if (msg.what == MESSAGE_UPDATEVERSION4) {
				JsonResult js = (JsonResult) msg.obj;
				if (js != null && js.status == 200) {
					JSONObject jo = (JSONObject) js.data;
					if (jo != null) {
						try {
							String url = jo.getString("url");
							Log.d("Jpwang", "4==url==================" + url);
							versionUpgradeRequest.getUpgradeVersion(MESSAGE_UPDATEVERSION, url, mLocalVersionCode);
							return;
						} catch (Exception e) {
						}
					}
				}
				// After the fourth lookup fails, only the progress dialog is dismissed and no
				// message is shown.
				activity.cancelProgressDialog();
			} else if (msg.what == MESSAGE_UPDATEVERSION) {
				activity.cancelProgressDialog();
				JsonResult js = (JsonResult) msg.obj;
				if (js != null && js.status == 200) {
					JSONObject jo = (JSONObject) js.data;
					if (jo != null) {
						try {
							// jo.get throws for any absent key, and the empty catch then falls
							// through to the failure message at the end.
							String[] key = { "apkPackage", "appName", "appSize", "appType", "bakDownUrl", "description", "downUrl", "id",
									"insertTime", "isForceUpdate", "isPub", "proxyNodes", "pubTime", "versionCode", "versionName" };
							HashMap<String, Object> versionData = new HashMap<String, Object>();
							for (int i = 0; i < key.length; i++) {
								versionData.put(key[i], jo.get(key[i]));
							}
							int versionCode = 0;
							int versionCode1 = DeviceUtil.getDeviceUtil(context).getVersionCode();
							if (versionData.get("versionCode") != null) {
								String strCode = String.valueOf(versionData.get("versionCode"));
								if (strCode != null && strCode.length() > 0) {
									// A value that is not an integer throws NumberFormatException
									// and ends in the failure message. With a server code of 12
									// and a local code of 12, the user sees the up-to-date
									// message; a server code of 13 goes on to the update dialog.
									versionCode = Integer.valueOf(strCode);
									if (versionCode <= versionCode1) {
										activity.showMessage("当前是最新版本");
										return;
									}
								}
							}

							// Repackages five of the fields under the keys handed to
							// UpdateVersion.
							HashMap<String, Object> temp = new HashMap<String, Object>();
							temp.put("isforce", versionData.get("isForceUpdate"));
							temp.put("url", versionData.get("downUrl"));
							temp.put("intro", versionData.get("description"));
							temp.put("versionCode", versionData.get("versionCode"));
							temp.put("versionName", versionData.get("versionName"));
							UpdateVersion updateVersion = new UpdateVersion(context, temp);
							updateVersion.setIsShow(true);
							updateVersion.checkUpdate();

							Log.d("", "===================updateVersion");
							return;
						} catch (Exception e) {
						}
					}
				}
				activity.showMessage("版本检测失败，请查看网络连接");
			}
		}
	};

	@Override
	public void sendMessage(Message message) {
		if (_handler != null) {
			_handler.sendMessage(message);
		}
	}

	@Override
	public void setHttpHeader(HttpRequestBase httpRequest) {
		// Header setup is delegated to NetServiceSetHelper using the stored context.
		NetServiceSetHelper.setHttpHeader(this.context, httpRequest);
	}

}
