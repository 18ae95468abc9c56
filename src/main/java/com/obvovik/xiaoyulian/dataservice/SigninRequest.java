package com.obvovik.xiaoyulian.dataservice;

import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.net.DataUrl;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 每日签到。POST请求由BaseRequestPro.test在后台发送，结果交给监听者。
 */
public class SigninRequest extends BaseRequestPro
{
	public SigninRequest(DataServiceListener listener) {
		super(listener);
	}
	/**
	 * 总积分（Integer）
	 */
	public void getTotalpoints(int what)
	{
		test(what, DataUrl.attend_server + "/sign/points", new ArrayList<NameValuePair>());
	}
	/**
	 * {allowsign, continuesign, signcount}
	 */
	public void isSignined(int what)
	{
		test(what, DataUrl.attend_server + "/sign/status", new ArrayList<NameValuePair>());
	}
	/**
	 * {continuesign, intergral}
	 */
	public void Signin(int what, String identify)
	{
		ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("identify", identify));
		test(what, DataUrl.attend_server + "/sign/signin", httpParams);
	}
	/**
	 * @param month yyyy-MM
	 */
	public void getSiginLog(int what, String month)
	{
		ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("month", month));
		test(what, DataUrl.attend_server + "/sign/log", httpParams);
	}
}
