package com.obvovik.xiaoyulian.dataservice;

import com.obvivex.openapi2.JsonResult;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.net.DataUrl;
import com.obvovik.util.JSONHelper;
import com.obvovik.xiaoyulian.model.RecommendPage;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppServerManagerRequest extends BaseRequestPro
{
	public AppServerManagerRequest(DataServiceListener listener) {
		super(listener);
	}
	/**
	 * 推荐影视，结果为JsonResultFinal<RecommendPage>
	 */
	public void recommends(final int what, final long type, final int page, final int size, final int total)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = String.format(DataUrl.recommends, type, page, size, total);
				JsonResult json = getData(getGetRequest(url), what);
				JsonResultFinal<RecommendPage> jrf = new JsonResultFinal<RecommendPage>(json);
				if (json.status == 200) {
					try {
						jrf.oData = JSONHelper.parseObject((JSONObject) json.data, RecommendPage.class);
					} catch (Exception e) {
						jrf.status = 10001;
						jrf.message = "服务器返回数据格式错误";
					}
				}
				sendMessage(what, jrf);
			}
		}).start();
	}
	/**
	 * 小娱乐下载地址 {downUrl, versionName}
	 */
	public void DownAppUrl(final int what)
	{
		get(what, DataUrl.downurl_xiaoyule);
	}
	/**
	 * 意见反馈
	 */
	public void feedback(int what, String url, String bedroom, String content, String phone)
	{
		ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("bedroom", bedroom));
		httpParams.add(new BasicNameValuePair("content", content));
		httpParams.add(new BasicNameValuePair("phone", phone));
		test(what, url, httpParams);
	}
}
