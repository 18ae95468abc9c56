// STAND-IN for the Sina Weibo SDK: Weibo counts as installed when package com.sina.weibo is.
// sendRequest records the request and, playing the Weibo client, starts the calling activity again
// (single top, so it gets onNewIntent) with the answer, which handleWeiboResponse passes to
// onResponse. Sends nothing anywhere.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

	private static final String EXTRA_ERRCODE = "_weibo_errcode";
	private static final String EXTRA_ERRMSG = "_weibo_errmsg";

	/** The last request sent. */
	public static BaseRequest lastRequest;
	/** The next answer (0 ok, 1 cancel, 2 fail, with nextErrMsg); back to 0/null once used. */
	public static int nextErrCode;
	public static String nextErrMsg;
	/** API level the installed client reports. */
	public static int supportApi = 10351;

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {

			public boolean registerApp() {
				return true;
			}

			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean isWeiboAppSupportAPI() {
				return isWeiboAppInstalled();
			}

			public int getWeiboAppSupportAPI() {
				return isWeiboAppInstalled() ? supportApi : -1;
			}

			public boolean sendRequest(Activity activity, BaseRequest request) {
				lastRequest = request;
				Intent intent = new Intent(activity, activity.getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(EXTRA_ERRCODE, nextErrCode);
				intent.putExtra(EXTRA_ERRMSG, nextErrMsg);
				nextErrCode = 0;
				nextErrMsg = null;
				activity.startActivity(intent);
				return true;
			}

			public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
					WeiboAuthListener listener) {
				return sendRequest(activity, request);
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
				response.errMsg = intent.getStringExtra(EXTRA_ERRMSG);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
