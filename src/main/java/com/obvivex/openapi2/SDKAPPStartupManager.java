/*
 * Asks the API server whether a newer app release exists. init copies the app ID, server and key
 * from an SDKConfig. checkAppUpdate builds a GET with device headers, runs it through getData and
 * parses the JSON into AppUpdate.
 */
package com.obvivex.openapi2;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统启动接口
 *
 */
public class SDKAPPStartupManager extends SDKNetworkBase {
	private String secureKey=null;
	private String appID=null;
	private String apiServer=null;
	private Context context=null;
	private DeviceUtil deviceUtil=null;
	public SDKAPPStartupManager(Context _c){
		this.context=_c;
		deviceUtil=DeviceUtil.getDeviceUtil(context);
	}
	public void init(SDKConfig config)
	{
		this.appID=config.getAppID();
		this.apiServer=config.getApiServer();
		this.secureKey=config.getSecureKey();
	}
	
	
	/**
	 * 系统更新接口
	 */
	public JsonResultFinal<AppUpdate> checkAppUpdate(int version) {
		// init must run first; otherwise apiServer is null and the URL begins with the text null.
		String url = String.format(apiServer + "/api/startup/version?app=%s&release=android&version=%d",appID, version);
		
		HttpGet get = this.getGetRequest(url);
		get.addHeader("X-CLIENT-ID", deviceUtil.getUniqueSign());
		// Example: app ID demo, version name 1.0 and release 9 give
		// demo/1.0;Android/9;<maker>/<model>;<language>.
		String ua=String.format("%s/%s;Android/%s;%s/%s;%s", this.appID,deviceUtil.getVersionName(),deviceUtil.getVersionRelease(),deviceUtil.getMANUFACTURER(),deviceUtil.GetModel(),deviceUtil.getLang());
		get.addHeader("User-Agent", ua);
		final JsonResult jr = this.getData(get, 1);
		JsonResultFinal<AppUpdate> jrf = new JsonResultFinal<AppUpdate>(jr);
		if (jr.status == 200) {
			JSONObject jo = (JSONObject) jr.data;
			try {
				AppUpdate appUpdate = JSONHelper.parseObject(jo, AppUpdate.class, true);
				jrf.oData = appUpdate;
			} catch (JSONException e) {
				// A parse failure turns the 200 result into status 10001.
				jrf.status=10001;
				jrf.message="服务器返回数据格式错误";
			}
		}
		return jrf;
	}
	
}
