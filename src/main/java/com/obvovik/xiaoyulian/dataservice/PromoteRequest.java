package com.obvovik.xiaoyulian.dataservice;

import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.net.DataUrl;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 活动、签到与抽奖。POST请求由BaseRequestPro.test在后台发送，结果交给监听者。
 */
public class PromoteRequest extends BaseRequestPro
{
	public PromoteRequest(DataServiceListener listener) {
		super(listener);
	}
	public void banner(int what)
	{
		test(what, DataUrl.attend_server + "/promote/banner", new ArrayList<NameValuePair>());
	}
	public void list(int what)
	{
		test(what, DataUrl.attend_server + "/promote/list", new ArrayList<NameValuePair>());
	}
	/**
	 * 签到，结果为Boolean
	 */
	public void attend(int what, String checkFrom)
	{
		ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("checkfrom", checkFrom));
		test(what, DataUrl.HTTP_attend, httpParams);
	}
	/**
	 * 签到记录 {list:[秒]}
	 */
	public void attendHistory(int what)
	{
		test(what, DataUrl.HTTP_attendhistory, new ArrayList<NameValuePair>());
	}
	public void activityInfo(int what)
	{
		test(what, DataUrl.attend_server + "/promote/lottery/info", new ArrayList<NameValuePair>());
	}
	public void myLotteryCount(int what)
	{
		test(what, DataUrl.attend_server + "/promote/lottery/count", new ArrayList<NameValuePair>());
	}
	public void lottery(int what)
	{
		test(what, DataUrl.attend_server + "/promote/lottery/draw", new ArrayList<NameValuePair>());
	}
	public void lotteryConfirm(int what, String id)
	{
		ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("id", id));
		test(what, DataUrl.attend_server + "/promote/lottery/confirm", httpParams);
	}
	public void allLotteryHistory(int what)
	{
		test(what, DataUrl.attend_server + "/promote/lottery/history", new ArrayList<NameValuePair>());
	}
}
