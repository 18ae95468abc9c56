package com.obvivex.openapi2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed API response. status holds the server's value, or one of the 100xx codes below when
 * loading failed.
 */
public class JsonResult {
	
	public int status;
	public int code;
	public Object data;
	public String message;
	/**
	 * Defaults to 10000. This class never changes it, and JsonResultFinal only copies it.
	 */
	public int statusOfHttp = 10000; 
	
	public boolean success;
	
	//http protocol state
	public static final int HTTP_OK                       = 200;
	public static final int HTTP_MOVED_PERMANENTLY        = 301;
	public static final int HTTP_FOUND                    = 302;
	public static final int HTTP_BAD_REQUEST              = 400;
	public static final int HTTP_UNAUTHORIZED             = 401;
	public static final int HTTP_FORBIDDEN                = 403;
	public static final int HTTP_NOT_FOUND                = 404;
	public static final int HTTP_INTERNAL_SERVER_ERROR    = 500;
	
	public static final int HTTP_NONE                     = 0;
	public static final int INVALID                       = -1;
	
	//http exception state
	public static final int JSONException                 = 10001;
	public static final int ParseException                = 10002;
	public static final int IOException                   = 10003;
	public static final int Exception                     = 10004;
	public static final int ClientProtocolException       = 10005;
	public static final int UnknownHostException          = 10006;
	public static final int HttpHostConnectException      = 10007;
	public static final int ConnectTimeoutException       = 10008;
	public static final int SocketTimeoutException        = 10009;
	public static final int SocketException               = 10010;
	
	
	
	/**
	 * Returns the body text, gunzipping it when Content-Encoding contains "gzip". Returns null on
	 * a read or parse error.
	 */
	public static String loadStringResult(HttpEntity entity) {
		String strResult = null;
		try {
			if (entity.getContentEncoding() != null
					&& entity.getContentEncoding().getValue() != null
					&& entity.getContentEncoding().getValue().contains("gzip")) {

				InputStream is = entity.getContent();
				BufferedReader in = null;
				try {
					InputStream is2 = new GZIPInputStream(is);
					in = new BufferedReader(
							new InputStreamReader(is2));
					StringBuffer buffer = new StringBuffer();
					String line = "";
					// readLine drops line breaks, so a multi-line body is joined without them. JSON
					// parses the same either way.
					while ((line = in.readLine()) != null) {
						buffer.append(line);
					}
					strResult = buffer.toString();
				} finally {
					if (in != null) {
						in.close();
					} else {
						is.close();
					}
				}
			} else {
				strResult = EntityUtils.toString(entity);
			}
			
			Log.d("JsonResult", strResult);
		} catch (org.apache.http.ParseException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * A failed read returns a result with status ParseException or IOException and the exception
	 * message. A body that the String overload rejects can still give null.
	 */
	public static JsonResult loadJsonResult(HttpEntity entity) {
		JsonResult res = new JsonResult();
		String strResult = null;
		try {
			if (entity.getContentEncoding() != null
					&& entity.getContentEncoding().getValue() != null
					&& entity.getContentEncoding().getValue().contains("gzip")) {

				InputStream is = entity.getContent();
				BufferedReader in = null;
				try {
					InputStream is2 = new GZIPInputStream(is);
					in = new BufferedReader(
							new InputStreamReader(is2));
					StringBuffer buffer = new StringBuffer();
					String line = "";
					while ((line = in.readLine()) != null) {
						buffer.append(line);
					}
					strResult = buffer.toString();
				} finally {
					if (in != null) {
						in.close();
					} else {
						is.close();
					}
				}
			} else {
				strResult = EntityUtils.toString(entity);
			}
			
			Log.d("JsonResult", strResult);

			res = loadJsonResult(strResult);
			
		} catch (org.apache.http.ParseException e) {
			res.status = ParseException;
			res.message = e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			res.status = IOException;
			res.message = e.getMessage();
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Accepts both capitalized and lower-case keys, and the capitalized one wins when both exist.
	 * A missing key leaves its field at 0, null or false. Null input returns null. Invalid JSON
	 * returns status JSONException with the raw text as message.
	 */
	public static JsonResult loadJsonResult(String strResult) {
		JsonResult result = null;
		if (strResult == null || strResult.trim() == "") {
			result = null;
		} else {
			result = new JsonResult();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(strResult);

				if (jsonObject.has("Data")) {
					result.data = jsonObject.get("Data");
				}else if (jsonObject.has("data")) {
					result.data = jsonObject.get("data");
				}
				
				if (jsonObject.has("Status")) {
					result.status = jsonObject.getInt("Status");
				}else if (jsonObject.has("status")) {
					result.status = jsonObject.getInt("status");
				}
				
				if (jsonObject.has("Code")) {
					result.code = jsonObject.getInt("Code");
				} else if (jsonObject.has("code")) {
					result.code = jsonObject.getInt("code");
				}
				 
				if (jsonObject.has("Message")) {
					result.message = jsonObject.getString("Message");
				}else if(jsonObject.has("message")){
					result.message = jsonObject.getString("message");
				}
				
				if (jsonObject.has("Success")) {
					result.success = jsonObject.getBoolean("Success");
				}else if(jsonObject.has("success")){
					result.success = jsonObject.getBoolean("success");
				}
				
				if (result.status == HTTP_OK) {
					
				}else{
					
				}
				
			} catch (JSONException e1) {
				result.status = JSONException;
				result.message = strResult;
				e1.printStackTrace();
			} 
		}
		
		return result;
	}
}
