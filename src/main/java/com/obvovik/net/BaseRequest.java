/*
 * Base for HTTP calls that report their outcome as an Android Message. Subclasses build a request
 * with getGetRequest or getPostRequest, which add a gzip Accept-Encoding header and any headers
 * the listener supplies, then run it with getData or PostData. Each run blocks on a new
 * DefaultHttpClient with 10-second connect and read timeouts, parses the body into a JsonResult
 * and sends a Message whose what is the caller's type. The listener is held only through a
 * SoftReference, so once that reference is cleared, requests still run but their results are
 * dropped.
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class BaseRequest {

	/**
	 * Held softly, so a request does not by itself keep the listener reachable; every send reads
	 * it again and skips delivery when get() returns null.
	 */
	private SoftReference<DataServiceListener> softDataServiceListener = null;
	
	public BaseRequest(DataServiceListener listener){
		softDataServiceListener = new SoftReference<DataServiceListener>(listener);
	}
	
	/**
	 * Returns the reference itself, not the listener, so callers must call get() and handle null.
	 */
	public SoftReference<DataServiceListener> getSoftDataServiceListener() {
		return softDataServiceListener;
	}


	private void setAuthorization(HttpRequestBase httpRequest) 
	{
		// The gzip header goes on first, so the listener's setHttpHeader adds its headers after
		// it.
		httpRequest.addHeader("Accept-Encoding", "gzip");
		DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
		if(listener != null)
		{
			listener.setHttpHeader(httpRequest);
		}
	}
	
	protected HttpGet getGetRequest(String url)
	{
		HttpGet httpRequest = new HttpGet(url);
		setAuthorization(httpRequest);
		return httpRequest;
	}
	
	protected HttpPost getPostRequest(String url)
	{
		HttpPost httpRequest = new HttpPost(url);
		setAuthorization(httpRequest);
		return httpRequest;
	}
	
	/**
	 * type becomes msg.what so the receiver can tell which request answered. On success arg1
	 * carries jr.status, or stays 0 with obj null if parsing returned null. On failure arg1 stays
	 * 0, and the code is only in the JsonResult held by obj.
	 */
	protected void getData(HttpGet httpGet,int type)
	{
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Both values are milliseconds: 10000 ms to connect, and 10000 ms of silence allowed
			// while reading.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			
			Log.d("BaseRequest", "http:request begin........");

			// Failures from here map to these codes: 10005 protocol error, 10006 unknown host,
			// 10007 host connect failure, 10008 connect or read timeout, 10010 other socket
			// errors, 10003 other I/O errors and 10004 anything else.
			HttpResponse response = httpClient.execute(httpGet);
			
			// 取得服务器返回的数据
			JsonResult jr =JsonResult.loadJsonResult(response.getEntity());
			
			Log.d("BaseRequest", "http:request return end........");
			
			Message msg = new Message();
			msg.what=type;
			if(jr!=null){
				msg.arg1 =jr.status;
			}
			msg.obj =jr;

			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
				
		} catch (ClientProtocolException e) {
			// The narrower catches sit ahead of SocketException and IOException, which they
			// extend; moving those two up would make the narrower catches unreachable and the
			// class would not compile.
			JsonResult jr = new JsonResult();
			jr.status = 10005;
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;

			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			
			e.printStackTrace();
		} catch (UnknownHostException e) {
			JsonResult jr = new JsonResult();
			jr.status = 10006;
			jr.message = "网络无法访问";
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			JsonResult jr = new JsonResult();
			jr.status = 10007;
			jr.message = "连接服务器失败";
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			JsonResult jr = new JsonResult();
			jr.status = 10008;
			jr.message = "连接服务超时";
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			JsonResult jr = new JsonResult();
			// Both timeout kinds share 10008, and only the message text tells them apart.
			jr.status = 10008;
			jr.message = "服务超访问超时";
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		}catch (SocketException e) {
			JsonResult jr = new JsonResult();
			jr.status = 10010;
			jr.message = "网络不稳定，访问异常";
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		}
		catch (IOException e) {
			
			// 10003 and 10004 results carry only a status, with no message text.
			JsonResult jr = new JsonResult();
			jr.status = 10003;
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (Exception e) {
			
			JsonResult jr = new JsonResult();
			jr.status = 10004;
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		} finally {
			// Runs on every path and releases this call's connections, so no client is reused
			// between calls.
			httpClient.getConnectionManager().shutdown();
		}
		
	}
	

	/**
	 * Same flow and error codes as getData, except that params are first sent as a UTF-8 form
	 * body.
	 */
	protected void PostData(HttpPost httpost,List<NameValuePair> params,int type) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Building the body inside the try means any failure here is reported through the
			// catches below rather than thrown to the caller.
			httpost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			
			Log.d("BaseRequest", "http:request begin........");

			HttpResponse response = httpClient.execute(httpost);

			// 取得服务器返回的数据
			JsonResult jr = JsonResult.loadJsonResult(response.getEntity());

			Log.d("BaseRequest", "http:request return end........");

			Message msg = new Message();
			msg.what=type;
			
			if (jr!=null) {
				msg.arg1= jr.status;

			}
			
			
			msg.obj =jr;
			
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
		} catch (ClientProtocolException e) {
			JsonResult jr = new JsonResult();
			jr.status = 10005;
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;

			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			
			e.printStackTrace();
		} catch (UnknownHostException e) {
			JsonResult jr = new JsonResult();
			jr.status = 10006;
			jr.message = "网络无法访问";
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			JsonResult jr = new JsonResult();
			jr.status = 10007;
			jr.message = "连接服务器失败";
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			JsonResult jr = new JsonResult();
			jr.status = 10008;
			jr.message = "连接服务超时";
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			JsonResult jr = new JsonResult();
			jr.status = 10008;
			jr.message = "服务超访问超时";
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		}catch (SocketException e) {
			JsonResult jr = new JsonResult();
			jr.status = 10010;
			jr.message = "网络不稳定，访问异常";
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		}
		
		catch (IOException e) {
			
			JsonResult jr = new JsonResult();
			jr.status = 10003;
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (Exception e) {
			
			// Any other Exception, including a runtime one, ends in a 10004 message instead of
			// propagating.
			JsonResult jr = new JsonResult();
			jr.status = 10004;
			Message msg = new Message();
			msg.what=type;
			msg.obj =jr;
			
			DataServiceListener listener = softDataServiceListener != null ? softDataServiceListener.get() : null;
			if(listener != null){
				listener.sendMessage(msg);
			}
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
}
