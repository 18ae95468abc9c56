/*
 * Fetches game-listing data (home banner, paged recommendations, game details and download links)
 * over HTTP POST, with each call running on its own thread. Each public method builds form
 * parameters, posts them with the inherited getPostRequest and postData, and passes the JsonResult
 * to one private helper. That helper turns the result into a Message tagged with the caller's what
 * code and delivers it to the listener registered through the constructor.
 */
package com.obvovik.xiaoyulian.dataservice;

import android.os.Message;
import android.util.Log;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AppRecommendRequest extends BaseRequestPro
{
	/**
	 * The four endpoint constants are public, so other classes can read the same addresses.
	 */
	public static final String HTTP_banner = "http://api.gamehub.example/api/pushlian/banner";		//application首页banner
	public static final String HTTP_recommend = "http://api.gamehub.example/api/pushlian/recommend";	//推荐游戏列表
	public static final String Http_detail = "http://api.gamehub.example/api/client/gameinfo";	//游戏详情界面
	public static final String Http_download = "http://api.gamehub.example/api/client/downloadurl";	//游戏下载接口
	public AppRecommendRequest(DataServiceListener listener) {
		super(listener);
	}
	/**
	 * application首页banner
	 */
	public void banner(final int what)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("", "devlog==============http://api.gamehub.example/api/pushlian/banner");
				HttpPost httpRequst =getPostRequest(HTTP_banner);
				ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
				// The banner request carries no form fields, only the empty list.
				JsonResult json= postData(httpRequst, httpParams, what);
				sendMessage(json, what);
			}
		}).start();
		
	}
	/**
	 * 推荐游戏列表
	 */
	public void recommend(final int what,final int page,final int rows)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("", "devlog==============http://api.gamehub.example/api/pushlian/recommend");
				HttpPost httpRequst =getPostRequest(HTTP_recommend);
				ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
				// page and rows are sent as decimal strings, for example page 2 with rows 20
				// becomes "2" and "20". Their range is not checked here.
				httpParams.add(new BasicNameValuePair("page", String.valueOf(page)));
				httpParams.add(new BasicNameValuePair("rows", String.valueOf(rows)));
				JsonResult json= postData(httpRequst, httpParams, what);
				sendMessage(json, what);
			}
		}).start();
	}
	/**
	 * 游戏详情
	 */
	public void detail(final int what,final int gid)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("devlog", "GameDataCenter==============http://api.gamehub.example/api/client/gameinfo");
				HttpPost httpRequst = getPostRequest(Http_detail);
				ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
				// detail takes gid as an int and converts it, while download takes it as a String
				// and sends it unchanged.
				httpParams.add(new BasicNameValuePair("gid", String.valueOf(gid)));
				JsonResult json= postData(httpRequst, httpParams, what);
				sendMessage(json, what);
			}
		}).start();
	}
	/**
	 * 游戏下载接口
	 */
	public void download(final int what,final String gid)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("devlog", "GameDataCenter==============http://api.gamehub.example/api/client/downloadurl");
				HttpPost httpRequst = getPostRequest(Http_download);
				ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
				httpParams.add(new BasicNameValuePair("gid", gid));
				JsonResult json= postData(httpRequst, httpParams, what);
				sendMessage(json, what);
			}
		}).start();
	}
	/**
	 * This is the single place where results become Messages: arg1 carries the HTTP status and
	 * arg2 the result status, both left at 0 when json is null. If the listener is gone, the
	 * Message is dropped without error.
	 */
	private void sendMessage(JsonResult json,int what)
	{
		Message msg = new Message();
		msg.what = what;
		if (json != null) {
			msg.arg2 = json.status;
			msg.arg1 = json.statusOfHttp;
		}
		msg.obj = json;
		DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
		if (listener != null) {
			listener.sendMessage(msg);
		}
	}
}
