/*
 * Sends the app's client requests to a portal service and probes an outside site, each on its own
 * background thread, and reports every result to a DataServiceListener as an Android Message. Each
 * public method starts a new Thread that builds a GET or POST through the inherited helpers, gets
 * back a JsonResult, and hands it on. Message.what echoes the caller's `what` code, arg1 carries
 * the HTTP status and arg2 the service status. Some methods first parse the JSON payload into a
 * model held by a JsonResultFinal. Calls share no state here, so they may be made in any order and
 * may overlap.
 */
package com.obvovik.xiaoyulian.dataservice;

import android.os.Message;
import android.util.Log;

import com.obvivex.openapi2.JsonResult;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.util.JSONHelper;
import com.obvovik.util.UrlParseUtils;
import com.obvovik.xiaoyulian.model.ActXiaoyulianfirst;
import com.obvovik.xiaoyulian.model.NetStatusInfo;
import com.obvovik.xiaoyulian.model.RandCode;
import com.obvovik.xiaoyulian.model.SubUserPackageInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own; every request runs on a thread that lives only for that call, so two
 * calls never share a connection or a result object.
 */
public class NetWorkManagerRequest extends BaseRequestPro {

	/**
	 * The listener goes to the base class; the methods below later fetch it through
	 * getSoftDataServiceListener().get(), and when that yields null the result is dropped without
	 * notice.
	 */
	public NetWorkManagerRequest(DataServiceListener dataServiceListener) {
		super(dataServiceListener);
	}

	
	/**
	 * Posts the session id as the single form field "sid"; the parsed reply reaches the listener
	 * through the inherited sendMessage.
	 */
	public void login(final int what,final String sid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = "http://api.portal.example/api2/client/login";
				Log.d("HTTP_client_login", httpUrl);
				
				HttpPost httpPost = getPostRequest(httpUrl);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("sid", sid));
				
				// postData is inherited and is also given `what`; its result, which may be
				// whatever the base class returns on failure, is passed to sendMessage as is.
				JsonResult jsonResult = postData(httpPost, nameValuePairs, what);
				
				sendMessage(what, jsonResult);
			}
		}).start();
	}

	/**
	 * Sends an empty form; any session the server needs must come from what getPostRequest or
	 * postData add.
	 */
	public void loginOut(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = "http://api.portal.example/api2/client/logout";
				Log.d("HTTP_client_loginout", httpUrl);
				
				HttpPost httpPost = getPostRequest(httpUrl);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				JsonResult jsonResult = postData(httpPost, nameValuePairs, what);
				
				sendMessage(what, jsonResult);
			}
		}).start();
	}


	/**
	 * Form keys differ from the parameter names: port goes out as "gw_port" and address as
	 * "gw_address".
	 */
	public void startnetwork(final int what,final String gw_id,final String port,final String address,final String mac,final String off_client) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = "http://api.portal.example/api2/client/startnetwork";
				Log.d("HTTP_client_startnetwork", httpUrl);
				
				HttpPost httpPost = getPostRequest(httpUrl);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("gw_id", gw_id));
				nameValuePairs.add(new BasicNameValuePair("gw_port", port));
				nameValuePairs.add(new BasicNameValuePair("gw_address", address));
				nameValuePairs.add(new BasicNameValuePair("mac", mac));
				// off_client is the only optional field; gw_id, port, address and mac are added
				// even when null.
				if(off_client!=null)
					nameValuePairs.add(new BasicNameValuePair("off_client", off_client));
				JsonResult jsonResult = postData(httpPost, nameValuePairs, what);
				
				sendMessage(what, jsonResult);
			}
		}).start();
	}
	
	
	public void stopnetwork(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = "http://api.portal.example/api2/client/stopnetwork";
				Log.d("HTTP_client_stopnetwork", httpUrl);
				
				HttpPost httpPost = getPostRequest(httpUrl);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				JsonResult jsonResult = postData(httpPost, nameValuePairs, what);
				
				sendMessage(what, jsonResult);
			}
		}).start();
	}
	/**
	 * Same shape as login: one field, "proxyNode", posted, and the raw JsonResult forwarded.
	 */
	public void proxynodeinfo(final int what,final String proxyNode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = "http://api.portal.example/api2/client/proxynodeinfo";
				Log.d("HTTP_client_proxynodeinfo", httpUrl);
				
				HttpPost httpPost = getPostRequest(httpUrl);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("proxyNode", proxyNode));
				
				JsonResult jsonResult = postData(httpPost, nameValuePairs, what);
				
				sendMessage(what, jsonResult);
			}
		}).start();
	}

	/**
	 * Uses getDatas rather than getData, so a network error yields a null result, and sendMessage
	 * receives that null instead of an error object with a status code.
	 */
	public void tryToInternets(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = "http://www.baidu.com";
				Log.d("HTTP_internet", httpUrl);
				
				HttpGet httpGet = getGetRequest(httpUrl);
				// false turns off automatic redirects, so a 302 or 307 reply arrives here with its
				// Location header intact.
				JsonResult jsonResult = getDatas(httpGet, what, false);
				sendMessage(what, jsonResult);
			}
		}).start();
	}
	/**
	 * Probes an outside site without following redirects; when the reply is a redirect, the
	 * Location URL's query parameters replace the URL in the result's data.
	 */
	public void tryToInternet(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = "http://www.baidu.com";
				Log.d("HTTP_internet", httpUrl);
				
				HttpGet httpGet = getGetRequest(httpUrl);
				// On a 302 or 307 with a Location header, getData sets status 200 and puts the
				// Location string in data; without the header data stays null and the block below
				// does nothing.
				JsonResult jsonResult = getData(httpGet, what, false);
				// on a redirect, data holds the Location URL; replace it with its query parameters
				if(jsonResult!=null && (jsonResult.statusOfHttp==307 || jsonResult.statusOfHttp==302)){
					String result = (String)jsonResult.data;
					
					HashMap<String, String> hs = new HashMap<String,String>();
					if(result!=null){
						String[] arrays = result.split("\\?");
						if(arrays!=null && arrays.length==2){
								try {
									// UrlParseUtils fills hs from the query part, so on success
									// data changes type from String to HashMap, and consumers must
									// check which one they got.
									UrlParseUtils.parseParameters(hs, arrays[1], "utf8");
									
									jsonResult.data = hs;
								} catch (UnsupportedEncodingException e) {
									// A charset failure clears data and sets service status 10002;
									// statusOfHttp keeps the redirect code.
									e.printStackTrace();
									jsonResult.data = null;
									jsonResult.status = 10002;
									jsonResult.message = "参数提取出错";
								}
						}
					}
				}
				sendMessage(what, jsonResult);
			}
		}).start();
	}
	/**
	 * Same probe as tryToInternet against a different host, with the same Location-to-parameters
	 * rewrite.
	 */
	public void attemptInternet(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = "http://m.baidu.com";
				Log.d("HTTP_internet", httpUrl);
				
				HttpGet httpGet = getGetRequest(httpUrl);
				JsonResult jsonResult = getData(httpGet, what, false);
				// No null check is needed here, because the three-argument getData below returns a
				// fresh JsonResult on every path, errors included.
				if(jsonResult.statusOfHttp==307 || jsonResult.statusOfHttp==302){
					String result = (String)jsonResult.data;
					
					HashMap<String, String> hs = new HashMap<String,String>();
					if(result!=null){
						String[] arrays = result.split("\\?");
						if(arrays!=null && arrays.length==2){
								try {
									UrlParseUtils.parseParameters(hs, arrays[1],
											"utf8");
									
									jsonResult.data = hs;
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									jsonResult.data = null;
									jsonResult.status = 10002;
									jsonResult.message = "参数提取出错";
								}
						}
					}
				}
				sendMessage(what, jsonResult);
			}
		}).start();
	}

	
	
	/**
	 * Fetches any caller-supplied URL through the inherited two-argument getData, which does not
	 * take the redirect flag, and forwards the raw result.
	 */
	public void networkCallUrl(final int what,final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("HTTP_internet", url);
				
				HttpGet httpGet = getGetRequest(url);
				JsonResult jsonResult = getData(httpGet, what);
				
				sendMessage(what, jsonResult);
			}
		}).start();
	}
	
	/**
	 * Fetches network status and parses it into NetStatusInfo, sending the JsonResultFinal wrapper
	 * as the message object.
	 */
	public void networkStatus(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.portal.example/api2/client/networkstatus";
				Log.d("HTTP_internet", url);
				
				HttpGet httpGet = getGetRequest(url);
				JsonResult jsonResult = getData(httpGet, what);
				
				JsonResultFinal<NetStatusInfo> jfin = new JsonResultFinal<NetStatusInfo>(jsonResult);
				// Only a service status of 200 triggers parsing. Any other status leaves oData
				// unset, and the wrapper keeps whatever the JsonResultFinal constructor took from
				// jsonResult.
				if(jsonResult!=null && jsonResult.status==200){
					 JSONObject jo = (JSONObject)jsonResult.data;
					 try {
						NetStatusInfo packInfo = JSONHelper.parseObject(jo, NetStatusInfo.class);
						jfin.oData = packInfo;
					} catch (JSONException e) {
						jfin.status = 10001;
						jfin.message = "服务器返回数据格式错误";
					}
				}

				Message message = new Message();
				message.what = what;
				if(jsonResult!=null){
					// Unlike the other parsing methods, arg2 comes from jfin, so a parse failure
					// shows as 10001 in arg2 and not as the 200 the server sent.
					message.arg2 = jfin.status;
					message.arg1 = jfin.statusOfHttp;
				}
				message.obj = jfin;
				// The listener is looked up at send time, after the request has finished; a
				// listener released during the request means the message is never delivered.
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null)
    			listener.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * A plain GET with no parameters; the outcome is forwarded unparsed.
	 */
	public void buyonehour(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.portal.example/api2/client/buyonehour";
				Log.d("HTTP_CLIENT_buyonehour", url);
				
				HttpGet httpGet = getGetRequest(url);
				JsonResult jsonResult = getData(httpGet, what);
				sendMessage(what, jsonResult);
			}
		}).start();
	}
	
	/**
	 * An older variant of getData: it builds its own client and maps the response the same way,
	 * but returns null on any IOException instead of an error object.
	 */
	protected JsonResult getDatas(HttpGet httpGet,int what,boolean bRedirected) {
		HttpParams httpParam = new BasicHttpParams();
		// With redirects off, the client returns 3xx replies as they are; with them on, it follows
		// them before the status is read.
		HttpClientParams.setRedirecting(httpParam, bRedirected);
		
		HttpClient httpClient = new DefaultHttpClient(httpParam);
		// Both the connect timeout and the socket read timeout are 10000 ms.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				10000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			
			JsonResult jsonResult;
			int statushttp = response.getStatusLine().getStatusCode();
			// && binds tighter than ||, so the test reads (!bRedirected && 307) || 302. A 302
			// takes the redirect branch whatever the flag, while a 307 does so only when redirects
			// are off. With the flag true, a 307 falls to the else branch below.
			if(!bRedirected && statushttp==HttpStatus.SC_TEMPORARY_REDIRECT || statushttp==HttpStatus.SC_MOVED_TEMPORARILY){
				Header header = response.getFirstHeader("Location");
				jsonResult = new JsonResult();
				if(header!=null){
					String location = header.getValue();
					// A redirect counts as service success (200), with the target URL as data, so
					// callers tell it apart from a normal 200 by statusOfHttp.
					jsonResult.status = 200;
					jsonResult.data = location;
				}else{
					jsonResult.status = 404;
					jsonResult.message = "找不到重定向后地址";
				}
			}else if(statushttp == HttpStatus.SC_OK){
				// The entity is read here, inside try, before the finally block shuts the
				// connection manager down; reading it afterwards would find the connection closed.
				jsonResult = JsonResult.loadJsonResult(response.getEntity());
			}else{
				jsonResult = new JsonResult();
				jsonResult.status = statushttp;
				// For any other HTTP status, the response body text becomes the message and the
				// HTTP code is copied into the service status.
				jsonResult.message = JsonResult.loadStringResult(response.getEntity());
			}
			
			// Recorded on every branch, so callers can always tell a redirect (302 or 307) from a
			// plain 200.
			jsonResult.statusOfHttp = statushttp;
			
			Log.d(">>>>>>>>>>>>>>>>>>>>>>BaseRequest", "http:" + "request return end........");

			return jsonResult;
		} catch (ClientProtocolException e) {// 客户协议异常
			e.printStackTrace();
		} catch (IOException e) {// 输入输出异常
			e.printStackTrace();
		} finally {
			// Each call owns its client, so shutting its connection manager down releases the
			// sockets without touching other requests.
			httpClient.getConnectionManager().shutdown();
		}
		// Reached only after a caught exception, since the try block returns on success.
		return null;
	}
	/**
	 * Performs one GET with its own client and 10-second timeouts, and maps the outcome into a
	 * JsonResult. It never returns null: each failure gets a new result with a service code from
	 * 10003 to 10010.
	 */
	protected JsonResult getData(HttpGet httpGet,int what,boolean bRedirected) {
		JsonResult jsonResult  = null;
		// A sentinel for "no HTTP status received". Example: a DNS failure leaves statusOfHttp at
		// 10000 with service status 10006.
		int statushttp = 10000;
		HttpClient httpClient = null;
		try{
			HttpParams httpParam = new BasicHttpParams();
			HttpClientParams.setRedirecting(httpParam, bRedirected);
			
			httpClient = new DefaultHttpClient(httpParam);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			
			HttpResponse response = httpClient.execute(httpGet);
		
			statushttp = response.getStatusLine().getStatusCode();
			
			// Same mapping as in getDatas, with the same precedence: a 302 is always treated as a
			// redirect, a 307 only when bRedirected is false.
			if(!bRedirected && statushttp==HttpStatus.SC_TEMPORARY_REDIRECT || statushttp==HttpStatus.SC_MOVED_TEMPORARILY){
				Header header = response.getFirstHeader("Location");
				jsonResult = new JsonResult();
				if(header!=null){
					String location = header.getValue();
					jsonResult.status = 200;
					jsonResult.data = location;
				}else{
					jsonResult.status = 404;
					jsonResult.message = "找不到重定向后地址";
				}
			}else if(statushttp == HttpStatus.SC_OK){
				jsonResult = JsonResult.loadJsonResult(response.getEntity());
			}else{
				jsonResult = new JsonResult();
				jsonResult.status = statushttp;
				jsonResult.message = JsonResult.loadStringResult(response.getEntity());
			}
			
			jsonResult.statusOfHttp = statushttp;
			
			Log.d(">>>>>>>>>>>>>>>>>>>>>>BaseRequest", "http:" + "request return end........");
		} catch (ClientProtocolException e) {// 客户协议异常
			jsonResult = new JsonResult();
			jsonResult.statusOfHttp = statushttp;
			jsonResult.status = 10005;
			e.printStackTrace();
		} catch(UnknownHostException e){
			jsonResult = new JsonResult();
			jsonResult.statusOfHttp = statushttp;
			jsonResult.status = 10006;
			jsonResult.message = "网络无法访问";
			e.printStackTrace();
		} catch(HttpHostConnectException e){
			jsonResult = new JsonResult();
			jsonResult.statusOfHttp = statushttp;
			jsonResult.status = 10007;
			jsonResult.message = "连接服务器失败";
			e.printStackTrace();
		} catch(ConnectTimeoutException e){
			jsonResult = new JsonResult();
			jsonResult.statusOfHttp = statushttp;
			jsonResult.status = 10008;
			jsonResult.message = "连接服务器超时";
			e.printStackTrace();
		} catch(SocketTimeoutException e){
			jsonResult = new JsonResult();
			jsonResult.statusOfHttp = statushttp;
			jsonResult.status = 10008;
			jsonResult.message = "服务访问超时";
			e.printStackTrace();
		}catch(SocketException e){
			jsonResult = new JsonResult();
			jsonResult.statusOfHttp = statushttp;
			jsonResult.status = 10010;
			jsonResult.message = "网络不稳定，访问异常";
			e.printStackTrace();
		}catch (IOException e) {// 输入输出异常
			jsonResult = new JsonResult();
			jsonResult.statusOfHttp = statushttp;
			jsonResult.status = 10003;
			e.printStackTrace();
		}catch (Exception e) {
			jsonResult = new JsonResult();
			jsonResult.statusOfHttp = statushttp;
			jsonResult.status = 10004;
			e.printStackTrace();
		} finally {
			// httpClient stays null if building the params or client threw, hence the check before
			// shutdown.
			if(httpClient!=null)
				httpClient.getConnectionManager().shutdown();
		}
		
		return jsonResult;
	}
	
	

	/**
	 * Fetches campaign data with a GET and parses it into ActXiaoyulianfirst, sending the wrapper
	 * as the message object.
	 */
	public void mainBottomActivity(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpUrl = "http://campaign.portal.example/report/getxiaoyulianfirstAct";
				
				HttpGet httpGet = getGetRequest(httpUrl);
				JsonResult jsonResult = getData(httpGet, what);

				JsonResultFinal<ActXiaoyulianfirst> jrf = new JsonResultFinal<ActXiaoyulianfirst>(jsonResult);
				 if(jsonResult!=null && jsonResult.status==200){
					 JSONObject jo = (JSONObject)jsonResult.data;
					 try {
						ActXiaoyulianfirst actPro = JSONHelper.parseObject(jo, ActXiaoyulianfirst.class);
						jrf.oData = actPro;
					} catch (JSONException e) {
						jrf.status = 10001;
						jrf.message = "服务器返回数据格式错误";
					}
				}

				Message message = new Message();
				message.what = what;
				// arg2 and arg1 are read straight from jsonResult, so a parse failure still shows
				// the server's 200 in arg2 and only the wrapper carries 10001.
				message.arg2 = jsonResult.status;
				message.arg1 = jsonResult.statusOfHttp;
				message.obj = jrf;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null)
    			listener.sendMessage(message);
							}
		}).start();
	}


	/**
	 * Posts an empty form and sends the raw JsonResult, without a model wrapper, as the message
	 * object.
	 */
	public void postPush(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpUrl = "http://campaign.portal.example/report/getpushact";
				HttpPost httpPost = getPostRequest(httpUrl);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				JsonResult jsonResult = postData(httpPost, nameValuePairs,what);

				Message message = new Message();
				message.what = what;
				if(jsonResult!=null){
					message.arg2 = jsonResult.status;
					message.arg1 = jsonResult.statusOfHttp;
				}
				message.obj = jsonResult;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null)
    				listener.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Same pattern as postPush against the hint endpoint.
	 */
	public void postHint(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpUrl = "http://api.portal.example/api2/client/hint";
				HttpPost httpPost = getPostRequest(httpUrl);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				JsonResult jsonResult = postData(httpPost, nameValuePairs,what);

				Message message = new Message();
				message.what = what;
				if(jsonResult!=null){
					message.arg2 = jsonResult.status;
					message.arg1 = jsonResult.statusOfHttp;
				}
				message.obj = jsonResult;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null)
    				listener.sendMessage(message);
			}
		}).start();
	}
	
	
	
	/**
	 * The maclist string is sent unchanged under the key "bssid"; any splitting of the list is
	 * left to the server.
	 */
	public void postGetWifi(final int what,final String maclist) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpUrl = "http://api.portal.example/api2/client/bssidinfo";
				HttpPost httpPost = getPostRequest(httpUrl);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("bssid", maclist));
				
				JsonResult jsonResult = postData(httpPost, nameValuePairs,what);

				Message message = new Message();
				message.what = what;
				if(jsonResult!=null){
					message.arg2 = jsonResult.status;
					message.arg1 = jsonResult.statusOfHttp;
				}
				message.obj = jsonResult;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null)
    				listener.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Posts one BSSID and forwards the raw result, as postGetWifi does.
	 */
	public void postGetWifiAds(final int what,final String bssid) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpUrl = "http://api.portal.example/api2/client/wificonnadv";
				HttpPost httpPost = getPostRequest(httpUrl);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("bssid", bssid));
				
				JsonResult jsonResult = postData(httpPost, nameValuePairs,what);

				Message message = new Message();
				message.what = what;
				if(jsonResult!=null){
					message.arg2 = jsonResult.status;
					message.arg1 = jsonResult.statusOfHttp;
				}
				message.obj = jsonResult;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null)
    				listener.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Sends seven string fields, each under a key matching its parameter name; a null value is
	 * still added as a pair.
	 */
	public void postReport(final int what,final String cpu,final String memory,final String sdcard,final String wifispeed,final String netspeed,final String wifiquality,final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpUrl = "http://api.portal.example/api2/client/netspeedreport";
				HttpPost httpPost = getPostRequest(httpUrl);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cpu", cpu));
				nameValuePairs.add(new BasicNameValuePair("memory", memory));
				nameValuePairs.add(new BasicNameValuePair("sdcard", sdcard));
				nameValuePairs.add(new BasicNameValuePair("wifispeed", wifispeed));
				nameValuePairs.add(new BasicNameValuePair("netspeed", netspeed));
				nameValuePairs.add(new BasicNameValuePair("wifiquality", wifiquality));
				nameValuePairs.add(new BasicNameValuePair("content", content));
				
				JsonResult jsonResult = postData(httpPost, nameValuePairs,what);

				Message message = new Message();
				message.what = what;
				if(jsonResult!=null){
					message.arg2 = jsonResult.status;
					message.arg1 = jsonResult.statusOfHttp;
				}
				message.obj = jsonResult;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null)
    				listener.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Parses a 200 reply into SubUserPackageInfo; arg2 keeps the server status even if parsing
	 * fails.
	 */
	public void sharePackageInfo(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpUrl = "http://api.portal.example/api2//client/mysharepackageInfo";
				HttpPost httpPost = getPostRequest(httpUrl);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				JsonResult jsonResult = postData(httpPost, nameValuePairs,what);
				JsonResultFinal<SubUserPackageInfo> jfin = new JsonResultFinal<SubUserPackageInfo>(jsonResult);
				if(jsonResult!=null && jsonResult.status==200){
					 JSONObject jo = (JSONObject)jsonResult.data;
					 try {
						SubUserPackageInfo spo = JSONHelper.parseObject(jo, SubUserPackageInfo.class);
						jfin.oData = spo;
					} catch (JSONException e) {
						jfin.status = 10001;
						jfin.message = "服务器返回数据格式错误";
					}
				}

				Message message = new Message();
				message.what = what;
				if(jsonResult!=null){
					message.arg2 = jsonResult.status;
					message.arg1 = jsonResult.statusOfHttp;
				}
				message.obj = jfin;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null)
    				listener.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * A 200 reply is parsed into RandCode, so the listener reads it from the wrapper's oData.
	 */
	public void validBindShareUser(final int what,final String mobile) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpUrl = "http://api.portal.example/api2//client/validbindshareuser";
				HttpPost httpPost = getPostRequest(httpUrl);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
				
				JsonResult jsonResult = postData(httpPost, nameValuePairs,what);
				JsonResultFinal<RandCode> jfin = new JsonResultFinal<RandCode>(jsonResult);
				if(jsonResult!=null && jsonResult.status==200){
					 JSONObject jo = (JSONObject)jsonResult.data;
					 try {
						RandCode spo = JSONHelper.parseObject(jo, RandCode.class);
						jfin.oData = spo;
					} catch (JSONException e) {
						jfin.status = 10001;
						jfin.message = "服务器返回数据格式错误";
					}
				}

				Message message = new Message();
				message.what = what;
				if(jsonResult!=null){
					message.arg2 = jsonResult.status;
					message.arg1 = jsonResult.statusOfHttp;
				}
				message.obj = jfin;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null)
    				listener.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Sends mobile, validid and validcode together and expects a Boolean payload.
	 */
	public void bindShareUser(final int what,final String mobile,final String validid,final String validcode) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpUrl = "http://api.portal.example/api2//client/bindshareuser";
				HttpPost httpPost = getPostRequest(httpUrl);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
				nameValuePairs.add(new BasicNameValuePair("validid", validid));
				nameValuePairs.add(new BasicNameValuePair("validcode", validcode));
				
				JsonResult jsonResult = postData(httpPost, nameValuePairs,what);
				JsonResultFinal<Boolean> jfin = new JsonResultFinal<Boolean>(jsonResult);
				// The instanceof test also rejects null data. Any non-Boolean payload leaves oData
				// unset even when status is 200, so callers must not read a missing oData as
				// false.
				if(jsonResult!=null && jsonResult.status==200 && jsonResult.data instanceof Boolean){
					jfin.oData = (Boolean)jsonResult.data;
				}

				Message message = new Message();
				message.what = what;
				if(jsonResult!=null){
					message.arg2 = jsonResult.status;
					message.arg1 = jsonResult.statusOfHttp;
				}
				message.obj = jfin;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null)
    				listener.sendMessage(message);
			}
		}).start();
	}
	
	
	/**
	 * The uid parameter is sent under the key "child_uid". As in bindShareUser, only a Boolean
	 * payload fills oData.
	 */
	public void unbindShareUser(final int what,final String uid) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpUrl = "http://api.portal.example/api2//client/unbindshareuser";
				HttpPost httpPost = getPostRequest(httpUrl);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("child_uid", uid));
				
				JsonResult jsonResult = postData(httpPost, nameValuePairs,what);
				JsonResultFinal<Boolean> jfin = new JsonResultFinal<Boolean>(jsonResult);
				if(jsonResult!=null && jsonResult.status==200 && jsonResult.data instanceof Boolean){
					jfin.oData = (Boolean)jsonResult.data;
				}

				Message message = new Message();
				message.what = what;
				if(jsonResult!=null){
					message.arg2 = jsonResult.status;
					message.arg1 = jsonResult.statusOfHttp;
				}
				message.obj = jfin;
				DataServiceListener listener = getSoftDataServiceListener() != null ? getSoftDataServiceListener().get() : null;
				if(listener != null)
    				listener.sendMessage(message);
			}
		}).start();
	}
}
