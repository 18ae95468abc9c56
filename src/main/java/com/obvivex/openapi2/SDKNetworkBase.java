/*
 * Shared HTTP plumbing for the SDK's API clients. getGetRequest and getPostRequest build requests
 * with a gzip Accept-Encoding header. getData and PostData run them on a new DefaultHttpClient and
 * return a JsonResult on every path. A 200 becomes the parsed JSON body, another HTTP code becomes
 * the body text, and each exception becomes an SDK status code. Both calls block until the
 * exchange ends.
 */
package com.obvivex.openapi2;

import android.os.Message;
import android.util.Log;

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

abstract class SDKNetworkBase {
    /**
     * Despite its name, it adds only the Accept-Encoding: gzip header; no credentials are
     * attached.
     */
    private void setAuthorization(HttpRequestBase httpRequest) {
        httpRequest.addHeader("Accept-Encoding", "gzip");
    }
    protected HttpGet getGetRequest(String url) {
        HttpGet httpRequest = new HttpGet(url);
        this.setAuthorization(httpRequest);
        return httpRequest;
    }

    protected HttpPost getPostRequest(String url) {
        HttpPost httpRequest = new HttpPost(url);
        this.setAuthorization(httpRequest);
        return httpRequest;
    }

    protected JsonResult getData(HttpGet httpGet, int what) {
    	JsonResult jr = null;
    	// Starts at 10000, so a failure before any response records 10000 in statusOfHttp instead
    	// of an HTTP code.
    	int httpstatus=10000;
    	HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            // Both timeouts are in milliseconds: 10 seconds to connect and 10 seconds waiting for
            // data.
            client.getParams().setParameter("http.connection.timeout",10000);
            client.getParams().setParameter("http.socket.timeout",10000);
            
            Log.d("BaseRequest", "http:request begin........");
            HttpResponse httpResponse = client.execute(httpGet);
            httpstatus=httpResponse.getStatusLine().getStatusCode();
            if (httpstatus == 200)
                jr = JsonResult.loadJsonResult(httpResponse.getEntity());
            else
            {
            	// A non-200 reply keeps the body text as message and the HTTP code as status; for
            	// example, 404 gives status 404 and statusOfHttp 404.
            	jr=new JsonResult();
            	jr.message=JsonResult.loadStringResult(httpResponse.getEntity());
            	jr.status=httpstatus;
            }
            jr.statusOfHttp=httpstatus;
           
            Log.d("BaseRequest", "http:request return end........");
        } catch (ClientProtocolException e) {
        	jr=new JsonResult();
        	jr.statusOfHttp=httpstatus;
        	jr.status=10005;
        	jr.message=e.getMessage();
            e.printStackTrace();
        } catch (UnknownHostException e) {
        	jr=new JsonResult();
        	jr.statusOfHttp=httpstatus;
        	jr.status=10006;
        	jr.message="网络无法访问:"+e.getMessage();
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
        	jr=new JsonResult();
        	jr.statusOfHttp=httpstatus;
        	jr.status=10007;
        	jr.message="连接服务器失败:"+e.getMessage();
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
        	jr=new JsonResult();
        	jr.statusOfHttp=httpstatus;
        	jr.status=10008;
        	jr.message="连接服务器超时:"+e.getMessage();
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
        	jr=new JsonResult();
        	jr.statusOfHttp=httpstatus;
        	jr.status=10008;
        	jr.message="服务超访问超时:"+e.getMessage();
            e.printStackTrace();
        } catch (SocketException e) {
        	jr=new JsonResult();
        	jr.statusOfHttp=httpstatus;
        	jr.status=10010;
        	jr.message="网络不稳定，访问异常:"+e.getMessage();
            e.printStackTrace();
        }catch(IOException e){
        	jr=new JsonResult();
        	jr.statusOfHttp=httpstatus;
        	jr.status=10003;
        	jr.message=e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
        	jr=new JsonResult();
        	jr.statusOfHttp=httpstatus;
        	jr.message=e.getMessage();
        	jr.status=10004;
            e.printStackTrace();
        } finally {
            // A new client is made for each call, so its connection manager is shut down here on
            // success and failure alike.
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        return jr;
    }

    protected JsonResult PostData(HttpPost httpost, List<NameValuePair> params, int what) {
    	JsonResult jr = null;
        try {
            // Params are form-encoded as UTF-8 inside the try, so an encoding error is reported
            // like other I/O, as 10003.
            httpost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.connection.timeout", 10000);
            client.getParams().setParameter("http.socket.timeout", 10000);
            Log.d("BaseRequest", "http:request begin........");
            HttpResponse httpResponse = client.execute(httpost);
            int httpstatus=httpResponse.getStatusLine().getStatusCode();
            if (httpstatus== 200)
                jr = JsonResult.loadJsonResult(httpResponse.getEntity());
            else{
                jr = new JsonResult();
            	jr.message=JsonResult.loadStringResult(httpResponse.getEntity());
            	jr.status=httpstatus;
            }
            jr.statusOfHttp=httpstatus;
            Log.d("BaseRequest", "http:request return end........");
        } catch (ClientProtocolException e) {
        	// Same status mapping as getData, but these handlers leave statusOfHttp unset.
        	jr=new JsonResult();
        	jr.status=10005;
        	jr.message=e.getMessage();
            e.printStackTrace();
        } catch (UnknownHostException e) {
        	jr=new JsonResult();
        	jr.status=10006;
        	jr.message="网络无法访问:"+e.getMessage();
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
        	jr=new JsonResult();
        	jr.status=10007;
        	jr.message="连接服务器失败:"+e.getMessage();
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
        	jr=new JsonResult();
        	jr.status=10008;
        	jr.message="连接服务器超时:"+e.getMessage();
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
        	jr=new JsonResult();
        	jr.status=10008;
        	jr.message="服务超访问超时:"+e.getMessage();
    		new Message();
            e.printStackTrace();
        } catch (SocketException e) {
        	jr=new JsonResult();
        	jr.status=10010;
        	jr.message="网络不稳定，访问异常:"+e.getMessage();
            e.printStackTrace();
        }catch(IOException e){
        	jr=new JsonResult();
        	jr.status=10003;
        	jr.message=e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
        	jr=new JsonResult();
        	jr.status=10004;
        	jr.message=e.getMessage();
            e.printStackTrace();
        }
        return jr;
    }

}
