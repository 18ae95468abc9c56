/*
 * Initialises KKSDK in onCreate and serves as its callback listener, turning every login or
 * payment result into one printed line that is also kept in heard. A null result leaves only the
 * type, as in "pay 401"; otherwise the uid and sid, or the trade id and status, follow in the
 * forms the SDK tests match with patterns.
 */
package com.obvovik.xiaoyulian.sdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import com.obvivex.openapi2.IIObvivexCallBackListener;
import com.obvivex.openapi2.KKSDK;
import com.obvivex.openapi2.LoginResult;
import com.obvivex.openapi2.Trade;
import com.obvovik.xiaoyulian.setting.VodConfig;

/** The README's SDK caller: initialises KKSDK with an SDKConfig (VodConfig: the stand-in) and prints what comes back. */
public class SdkExampleActivity extends Activity implements IIObvivexCallBackListener {
	/**
	 * Tests read this list to wait for and match results, and clear it between steps.
	 */
	public final List<String> heard = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KKSDK.defalutSDK().initSDK(new VodConfig());
	}

	@Override
	public void userCallBack(int type, LoginResult r) {
		print("login " + type + (r == null ? "" : " uid=" + r.getUId() + " sid=" + r.getSId()));
	}

	@Override
	public void paymentCallBack(int type, Trade t) {
		print("pay " + type + (t == null ? "" : " trade=" + t.getTradeId() + " status=" + t.getStatus()));
	}

	private void print(String line) {
		System.out.println(line);
		heard.add(line);
	}
}
