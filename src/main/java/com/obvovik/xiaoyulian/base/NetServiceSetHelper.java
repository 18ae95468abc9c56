/*
 * Adds the headers that data-service requests carry: the device's unique sign, an APIV3 token, the
 * stored proxy node and a User-Agent.
 */
package com.obvovik.xiaoyulian.base;

import android.content.Context;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.DeviceUtil;
import com.obvovik.xiaoyulian.application.XYApplication;

import org.apache.http.client.methods.HttpRequestBase;

public class NetServiceSetHelper {
	
	/**
	 * 为dataservice的网络请求设置请求头
	 * 
	 * @param content
	 * @param httpRequest
	 */
	public final static void setHttpHeader(Context content, HttpRequestBase httpRequest) {
		// The application context must be an XYApplication.
		XYApplication app = (XYApplication) content.getApplicationContext();
		httpRequest.addHeader("X-CLIENT-ID", DeviceUtil.getDeviceUtil(content).getUniqueSign());
		String token = BaseUtil.createrToken(content);
		httpRequest.addHeader("Authorization", "APIV3 " + token);
		httpRequest.addHeader("X-Proxy-Node", app.getSetting().getProxyNode());

		DeviceUtil du = new DeviceUtil(content);
		// Seven fields in the form name/version;Android/release;brand/model;language;name, for
		// example xiaoyulian/<version>;Android/<release>;<brand>/<model>;<lang>;xiaoyulian.
		String ua = String.format("%s/%s;Android/%s;%s/%s;%s;%s", "xiaoyulian",
				du.getVersionName(), du.getVersionRelease(), du.getBRAND(),  du.GetModel(), du.getLang(),
				"xiaoyulian");

		httpRequest.addHeader("User-Agent", ua);
	}
}
