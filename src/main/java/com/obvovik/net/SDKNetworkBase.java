/*
 * Provides the same request-and-map flow as BaseRequestPro, but without a listener or threads. Its
 * helpers build gzip-accepting GET and POST requests, run them synchronously with ten-second
 * timeouts and return a JsonResult. Every response body is parsed as JSON whatever its HTTP
 * status, and statusOfHttp is never set. Network failures map to the same local status codes as in
 * BaseRequestPro. The class is abstract with no abstract methods, so it is used only through
 * subclasses.
 */
package com.obvovik.net;

import android.os.Message;
import android.util.Log;

import com.obvivex.openapi2.JsonResult;

import java.io.IOException;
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

public abstract class SDKNetworkBase {
	
	/**
	 * Only the gzip header; there is no listener here, so callers that need more headers add them
	 * to the returned request.
	 */
	private void setAuthorization(HttpRequestBase httpRequest) {
		httpRequest.addHeader("Accept-Encoding", "gzip");
	}
	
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
	 * Blocks the calling thread until a response arrives or a ten-second connect or read timeout
	 * fires. On Android's main thread the platform throws NetworkOnMainThreadException, which the
	 * final catch turns into 10004.
	 */
	protected JsonResult getData(final HttpGet httpGet, final int what)
	{
		HttpResponse httpResponse = null;
		JsonResult jr = null;
		HttpClient httpClient = null;
		try
		{
			httpClient = new DefaultHttpClient();
			
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 10000);
			Log.d("BaseRequest","http:request begin........");
			httpResponse = httpClient.execute(httpGet);
			// No status check: a 500 response is handed to the JSON loader the same way as a 200,
			// and whatever the loader yields for that body becomes the result.
			jr = JsonResult.loadJsonResult(httpResponse.getEntity());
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
			// Must stay above the SocketException clause, because HttpHostConnectException is one
			// of its subtypes.
			jr = new JsonResult();
			jr.status = 10007;
			jr.message = "连接服务器失败";
			e.printStackTrace();
		}catch (ConnectTimeoutException e) {
			jr = new JsonResult();
			jr.status = 10008;
			jr.message = "连接服务器超时";
			e.printStackTrace();
		}catch (SocketTimeoutException e) {
			// Shares 10008 with the connect timeout; only the message differs.
			jr = new JsonResult();
			jr.status = 10008;
			jr.message = "服务超访问超时";
			e.printStackTrace();
		}catch (SocketException e) {
					jr = new JsonResult();
					jr.status = 10010;
					jr.message = "网络不稳定，访问异常";
					e.printStackTrace();
			}			
		catch (IOException e) {
			jr = new JsonResult();
			jr.status = 10003;
			e.printStackTrace();
		} catch (Exception e) {
			jr = new JsonResult();
			jr.status = 10004;
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// One client per call, shut down even on failure, so the entity must be consumed
				// before this point.
				httpClient.getConnectionManager().shutdown();
			}
		} 
		return jr;
	}
	
	/**
	 * Form-encodes params as UTF-8 before any client exists, so a null list fails there and ends
	 * as 10004, with no client to shut down.
	 */
	protected JsonResult PostData (final HttpPost httpost, final List<NameValuePair> params, final int what) 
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
			// As in getData, the body is parsed as JSON regardless of the HTTP status.
			jr = JsonResult.loadJsonResult(httpResponse.getEntity());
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
			}		
		catch (IOException e) {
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
	
}
