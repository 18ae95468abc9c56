/*
 * Builds Apache HttpClient GET and POST requests, runs them with ten-second connect and read
 * timeouts, and turns every outcome into a JsonResult. That result is either the parsed body, the
 * HTTP error body, or a local status code for a network failure. get and test start one worker
 * thread per call, run the request there and hand the result to the DataServiceListener as an
 * android.os.Message. The listener is shared state: it supplies extra request headers and receives
 * results. Once close clears it, or the collector reclaims it, headers are no longer added and
 * results are dropped.
 */
package com.obvovik.net;

import android.os.Message;
import android.util.Log;

import com.obvivex.openapi2.JsonResult;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

public class BaseRequestPro
{
	/**
	 * Held softly, so the garbage collector may clear it under memory pressure; every reader
	 * checks both the reference and its referent for null.
	 */
	private SoftReference<DataServiceListener> softDataServiceListener = null;
	
	public BaseRequestPro(DataServiceListener dataServiceListener)
	{
		softDataServiceListener = new SoftReference<DataServiceListener>(dataServiceListener);
	}
	
	/**
	 * Returns null after close, so callers on worker threads check the reference before calling
	 * get on it.
	 */
	public SoftReference<DataServiceListener> getSoftDataServiceListener()
	{
		return softDataServiceListener;
	}
	
	//设置Header中的认证信息
	private void setAuthorization(HttpRequestBase httpRequest) {
		httpRequest.addHeader("Accept-Encoding", "gzip");
		DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
		if(listener != null)
		{
			listener.setHttpHeader(httpRequest);
		}	
	}
	
	/**
	 * Only builds the request; nothing is sent until getData runs it.
	 */
	protected HttpGet getGetRequest(String httpUrl ) {
		HttpGet httpRequest = null;
		httpRequest = new HttpGet(httpUrl);
		setAuthorization(httpRequest);
		return httpRequest;
	}
	
	protected HttpPost getPostRequest(String httpUrl) {
		HttpPost httpRequest = null;
		httpRequest = new HttpPost(httpUrl);
		setAuthorization(httpRequest);
		return httpRequest;
	}
	
	/**
	 * Runs synchronously on the calling thread and maps each listed exception to a status code
	 * instead of throwing, shutting the client down in every case. statushttp starts at 10000, so
	 * a failure before any response arrives, such as an unknown host, returns status 10006 with
	 * statusOfHttp 10000.
	 */
	protected JsonResult getData(final HttpGet httpGet, final int what)
	{
		HttpResponse httpResponse = null;
		JsonResult jr = null;
		int statushttp =10000;
		HttpClient httpClient = null;
		try
		{
			httpClient = new DefaultHttpClient();
			
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 10000);
			Log.d(">>>>>>>>>>>>>>>>>>>>>>>BaseRequest","http:request begin........");
			httpResponse = httpClient.execute(httpGet);
			
			Log.d("requestHtml StatusCode : ", httpResponse.getStatusLine().getStatusCode()+"");
			
			statushttp = httpResponse.getStatusLine().getStatusCode();
			// On a 200, status and message come from the parsed body; any other code, say 404,
			// yields status 404, statusOfHttp 404 and the raw body text as message.
			if (statushttp == 200) {
						jr = JsonResult.loadJsonResult(httpResponse.getEntity());
						
					}
					else{
						jr = new JsonResult();
						jr.status = statushttp;
						jr.message = JsonResult.loadStringResult(httpResponse.getEntity());
					}
			jr.statusOfHttp = statushttp;
			Log.d(">>>>>>>>>>>>>>>>>>>>>>BaseRequest","http:request return end........");
		} catch (ClientProtocolException e) {
			jr = new JsonResult();
			jr.statusOfHttp = statushttp;
			jr.status = 10005;
			e.printStackTrace();
		} catch (UnknownHostException e)
		{
			jr = new JsonResult();
			jr.statusOfHttp = statushttp;
			jr.status = 10006;
			jr.message = "网络无法访问";
			e.printStackTrace();
		}catch (HttpHostConnectException e) {
			// HttpHostConnectException is a subtype of SocketException, so this clause must stay
			// ahead of the SocketException one or the compiler rejects the later catch.
			jr = new JsonResult();
			jr.statusOfHttp = statushttp;
			jr.status = 10007;
			jr.message = "连接服务器失败";
			e.printStackTrace();
		}catch (ConnectTimeoutException e) {
			jr = new JsonResult();
			jr.statusOfHttp = statushttp;
			jr.status = 10008;
			jr.message = "连接服务器超时";
			e.printStackTrace();
		}catch (SocketTimeoutException e) {
			// Read timeouts share code 10008 with connect timeouts; only the message tells them
			// apart.
			jr = new JsonResult();
			jr.statusOfHttp = statushttp;
			jr.status = 10008;
			jr.message = "服务超访问超时";
			e.printStackTrace();
		}catch (SocketException e) {
					jr = new JsonResult();
					jr.statusOfHttp = statushttp;
					jr.status = 10010;
					jr.message = "网络不稳定，访问异常";
					e.printStackTrace();
			}			
		catch (IOException e) {
			// Any IOException not matched above lands here as 10003 with no message; the more
			// specific clauses must stay ahead of this one.
			jr = new JsonResult();
			jr.statusOfHttp = statushttp;
			jr.status = 10003;
			e.printStackTrace();
		} catch (Exception e) {
			// Unchecked exceptions end here as 10004 with no message.
			jr = new JsonResult();
			jr.statusOfHttp = statushttp;
			jr.status = 10004;
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// A fresh client is built per call and shut down here, so connections are never
				// reused and the entity must be fully read inside the try.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return jr;
	}
	
	/**
	 * Same flow as getData, except that params are form-encoded in UTF-8 first. statushttp is
	 * local to the try, so on a failure statusOfHttp is not set here. A null params list fails
	 * before any client exists and returns 10004.
	 */
	protected JsonResult postData (final HttpPost httpost, final List<NameValuePair> params, final int what) 
	{
		JsonResult jr = null;
		HttpResponse httpResponse = null;
		HttpClient httpClient = null;
		try {
			httpost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 10000);
			Log.d("BaseRequest","http:request begin........");
			httpResponse = httpClient.execute(httpost);
			Log.d("requestHtml StatusCode : ", httpResponse.getStatusLine().getStatusCode()+"");
			int statushttp = httpResponse.getStatusLine().getStatusCode();
			if (statushttp == 200) {
						jr = JsonResult.loadJsonResult(httpResponse.getEntity());
					}
					else{
						jr = new JsonResult();
						jr.status = statushttp;
						jr.message = JsonResult.loadStringResult(httpResponse.getEntity());
					}
			jr.statusOfHttp = statushttp;
			Log.d("BaseRequest","http:request return end........");
		} catch (ClientProtocolException e) {
			jr = new JsonResult();
			jr.status = 10005;
			e.printStackTrace();
		} catch (UnknownHostException e)
		{
			jr = new JsonResult();
			jr.status = 10006;
			jr.message = "网络无法访问";
			e.printStackTrace();
		}catch (HttpHostConnectException e) {
			jr = new JsonResult();
			jr.status = 10007;
			jr.message = "连接服务器失败";
			e.printStackTrace();
		}catch (ConnectTimeoutException e) {
			jr = new JsonResult();
			jr.status = 10008;
			jr.message = "连接服务器超时";
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			jr = new JsonResult();
			jr.status = 10008;
			jr.message = "服务超访问超时";
			Message msg = new Message();
			e.printStackTrace();
		}catch (SocketException e) {
			jr = new JsonResult();
			jr.status = 10010;
			jr.message = "网络不稳定，访问异常";
			e.printStackTrace();
		} catch (IOException e) {
			jr = new JsonResult();
			jr.status = 10003;
			e.printStackTrace();
		}catch (Exception e) {
			jr = new JsonResult();
			jr.status = 10004;
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return jr;
	}
	
	/**
	 * After this, getSoftDataServiceListener returns null; threads already running still finish
	 * their requests, but their results reach no listener.
	 */
	public void close() {
		if(softDataServiceListener != null) {
			softDataServiceListener.clear();
		}
		softDataServiceListener = null;
	}
	//在后台线程中发送GET请求，并把结果通过监听者发出
	protected void get(final int what, final String url)
	{
		// One new thread per call, with no pool or cancellation; the listener's sendMessage is
		// invoked on this worker thread, not on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendMessage(what, getData(getGetRequest(url), what));
			}
		}).start();
	}
	//在后台线程中发送POST请求，并把结果通过监听者发出
	 public void test (final int what, final String url, final ArrayList<NameValuePair> params)
	 {
		 // Same as get but for a form POST; it builds the Message inline with the same field
		 // mapping as sendMessage.
		 new Thread(
					new Runnable()
					{
						@Override
						public void run() {
							Log.d("#######test#############",url);
							JsonResult json = null;
							HttpPost httpPost = getPostRequest(url);
							json = postData(httpPost, params, what);
							Message msg = new Message();
							msg.what = what;
							if(json != null)
							{
								msg.arg2 = json.status;
								msg.arg1 = json.statusOfHttp;
							}
							
							msg.obj = json;
							SoftReference<DataServiceListener> ref = getSoftDataServiceListener();
							DataServiceListener listener = ref != null ? ref.get() : null;
							if(listener != null)
							{
								listener.sendMessage(msg);
							}			
						}					
					}
				).start();
	 }
	  /**
	   * Packs a result into a Message: what is the caller's request id, arg1 the HTTP status, arg2
	   * the result status and obj the JsonResult itself. A null json still produces a Message with
	   * only what set. The Message is delivered only if the listener still exists.
	   */
	  public void sendMessage(int what, JsonResult json  )
	    {
	    	Message msg = new Message();
			msg.what = what;
			if(json != null)
			{
				msg.arg2 = json.status;
				msg.arg1 = json.statusOfHttp;
			}
			
			msg.obj = json;
			SoftReference<DataServiceListener> ref = getSoftDataServiceListener();
			DataServiceListener listener = ref != null ? ref.get() : null;
			if(listener != null)
			{
				listener.sendMessage(msg);
			}	
	    }
}
