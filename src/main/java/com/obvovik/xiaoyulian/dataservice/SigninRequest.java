package com.obvovik.xiaoyulian.dataservice;

import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.net.DataUrl;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 每日签到。POSTs go through BaseRequestPro.test (background POST, reply to the listener).
 */
public class SigninRequest extends BaseRequestPro
{
	public static final String HTTP_totalpoints = DataUrl.attend_server + "/sign/points";	//总积分
	public static final String HTTP_issignined = DataUrl.attend_server + "/sign/status";	//今日签到状态
	public static final String HTTP_signin = DataUrl.attend_server + "/sign/signin";	//签到
	public static final String HTTP_signinlog = DataUrl.attend_server + "/sign/log";	//签到记录
	public SigninRequest(DataServiceListener listener) {
		super(listener);
	}
	/**
	 * 总积分（Integer）
	 */
	public void getTotalpoints(int what)
	{
		test(what, HTTP_totalpoints, new ArrayList<NameValuePair>());
	}
	/**
	 * {allowsign, continuesign, signcount}
	 */
	public void isSignined(int what)
	{
		test(what, HTTP_issignined, new ArrayList<NameValuePair>());
	}
	/**
	 * {continuesign, intergral}
	 */
	public void Signin(int what, String identify)
	{
		ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("identify", identify));
		test(what, HTTP_signin, httpParams);
	}
	/**
	 * @param month yyyy-MM
	 */
	public void getSiginLog(int what, String month)
	{
		ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("month", month));
		test(what, HTTP_signinlog, httpParams);
	}
}
