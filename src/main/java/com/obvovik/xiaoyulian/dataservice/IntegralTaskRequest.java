package com.obvovik.xiaoyulian.dataservice;

import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.net.DataUrl;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * POSTs go through BaseRequestPro.test (background POST, reply to the listener).
 */
public class IntegralTaskRequest extends BaseRequestPro
{
	public IntegralTaskRequest(DataServiceListener listener) {
		super(listener);
	}
	/**
	 * 积分任务列表
	 */
	public void getTaskList(int what)
	{
		test(what, DataUrl.attend_server + "/task/list", new ArrayList<NameValuePair>());
	}
	/**
	 * 完成任务，结果为Boolean（是否获得积分）
	 */
	public void sendComplete(int what, String taskId, String value, String identify)
	{
		ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("taskId", taskId));
		httpParams.add(new BasicNameValuePair("value", value));
		httpParams.add(new BasicNameValuePair("identify", identify));
		test(what, DataUrl.attend_server + "/task/complete", httpParams);
	}
}
