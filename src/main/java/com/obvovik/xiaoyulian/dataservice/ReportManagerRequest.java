package com.obvovik.xiaoyulian.dataservice;

import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.net.DataUrl;
import com.obvovik.xiaoyulian.setting.VodConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 数据统计上报
 */
public class ReportManagerRequest extends BaseRequestPro
{
	public ReportManagerRequest(DataServiceListener listener) {
		super(listener);
	}
	/**
	 * 功能使用
	 */
	public void functionUse(int what, String fid)
	{
		get(what, String.format(DataUrl.HTTP_function_use, fid));
	}
	/**
	 * 功能使用时长
	 * @param time 秒
	 */
	public void functionUsetime(int what, String fid, long time)
	{
		get(what, String.format(DataUrl.HTTP_function_usetime, fid, time));
	}
	/**
	 * 套餐点击
	 */
	public void packgeUselog(int what, long productId, String productName)
	{
		try {
			get(what, String.format(DataUrl.HTTP_packgeUselog, productId, URLEncoder.encode("" + productName, "UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 用户登录
	 */
	public void postUserLogin(int what)
	{
		get(what, String.format(DataUrl.HTTP_userlogin, new VodConfig().getAppID()));
	}
	/**
	 * 推送消息日志
	 */
	public void pushxiaoyulelog(int what, String pid, String action)
	{
		ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("pid", pid));
		httpParams.add(new BasicNameValuePair("action", action));
		test(what, DataUrl.HTTP_Pushxiaoyulelog, httpParams);
	}
	/**
	 * 错误日志
	 */
	public void postError(int what, String errors)
	{
		ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("errors", errors));
		test(what, String.format(DataUrl.HTTP_ERROR, new VodConfig().getAppID()), httpParams);
	}
}
