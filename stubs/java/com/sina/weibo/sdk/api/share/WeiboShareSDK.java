// STAND-IN for the Sina Weibo SDK: Weibo counts as installed when package com.sina.weibo is.
// sendRequest, playing the Weibo client, starts the calling activity again (single top, so it gets
// onNewIntent) with the answer, which handleWeiboResponse passes to onResponse. Sends nothing anywhere.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

	private static final String EXTRA_ERRCODE = "_weibo_errcode";

	/** The next answer (0 ok, 1 cancel, 2 fail); back to 0 once used. */
	public static int nextErrCode;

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
				return isWeiboAppInstalled() ? 10351 : -1;
			}

			public boolean sendRequest(Activity activity, BaseRequest request) {
				Intent intent = new Intent(activity, activity.getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(EXTRA_ERRCODE, nextErrCode);
				nextErrCode = 0;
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
				handler.onResponse(response);
				return true;
			}
		};
	}
}
