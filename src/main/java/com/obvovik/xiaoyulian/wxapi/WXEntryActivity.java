/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent pass the launching intent to
 * the SDK, which calls back into onResp with the result. onResp turns the error code into a
 * localized message, shows it as a toast and finishes, so the screen lasts for one response.
 * Incoming requests are ignored.
 */
package com.obvovik.xiaoyulian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obvovik.util.DebugUtil;
import com.obvovik.xiaoyulian.R;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private final String tag = "WXEntryActivity";
	private IWXAPI wxapi;
	private Resources res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before handleIntent, because onResp may run inside that call and reads res.
		res = getResources();
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		wxapi.registerApp("YOUR_WX_APP_ID");
		wxapi.handleIntent(getIntent(), this);
		DebugUtil.d(tag, "微信回调页面创建");
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		DebugUtil.d(tag, "微信onResp:ErrorCode:" + resp.errCode + "---->openid:" + resp.getType());
		// Stays empty for codes not listed, so those cases show an empty toast.
		String re = "";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// 拒绝授权
			re = res.getString(R.string.str_share_failed);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消
			re = res.getString(R.string.str_share_canceled);
			break;
		case BaseResp.ErrCode.ERR_OK:// 成功
			re = res.getString(R.string.str_share_success);
			// Only a successful share to the timeline (moments) sends the action_share_success_wx
			// broadcast; a share to a friend, denial and cancel just show a toast.
			Intent intent = new Intent();
			// 需要发送的消息
			intent.setAction("action_share_success_wx");
			// 发送一个无序广播
			if (String.valueOf(resp.transaction).startsWith("timeline"))
				sendBroadcast(intent);
			break;
		default:
			break;
		}
		DebugUtil.ShowToast(this, re);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		res = getResources();
		// Replaces the stored intent so later getIntent calls return this one.
		setIntent(intent);
		// Reuses the client created in onCreate.
		wxapi.handleIntent(intent, this);
	}
}
