package com.obvovik.xiaoyulian.dataservice;

import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.net.DataUrl;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 活动、签到与抽奖。POSTs go through BaseRequestPro.test (background POST, reply to the listener).
 */
public class PromoteRequest extends BaseRequestPro
{
	public static final String HTTP_banner = DataUrl.attend_server + "/promote/banner";	//活动banner
	public static final String HTTP_list = DataUrl.attend_server + "/promote/list";	//活动列表
	public static final String HTTP_activityinfo = DataUrl.attend_server + "/promote/lottery/info";	//抽奖活动信息
	public static final String HTTP_mylotterycount = DataUrl.attend_server + "/promote/lottery/count";	//剩余抽奖次数
	public static final String HTTP_lottery = DataUrl.attend_server + "/promote/lottery/draw";	//抽奖
	public static final String HTTP_lotteryconfirm = DataUrl.attend_server + "/promote/lottery/confirm";	//确认中奖
	public static final String HTTP_alllotteryhistory = DataUrl.attend_server + "/promote/lottery/history";	//中奖记录
	public PromoteRequest(DataServiceListener listener) {
		super(listener);
	}
	public void banner(int what)
	{
		test(what, HTTP_banner, new ArrayList<NameValuePair>());
	}
	public void list(int what)
	{
		test(what, HTTP_list, new ArrayList<NameValuePair>());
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
		test(what, HTTP_activityinfo, new ArrayList<NameValuePair>());
	}
	public void myLotteryCount(int what)
	{
		test(what, HTTP_mylotterycount, new ArrayList<NameValuePair>());
	}
	public void lottery(int what)
	{
		test(what, HTTP_lottery, new ArrayList<NameValuePair>());
	}
	public void lotteryConfirm(int what, String id)
	{
		ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("id", id));
		test(what, HTTP_lotteryconfirm, httpParams);
	}
	public void allLotteryHistory(int what)
	{
		test(what, HTTP_alllotteryhistory, new ArrayList<NameValuePair>());
	}
}
