/*
 * Holds one error record and a static parser that turns a JSON array string into a list of such
 * records.
 */
package com.obvovik.xiaoyulian.model;

import com.obvovik.util.JSONHelper;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppError {
	private int errorCode;
	private String errorMsg;
	private long exception;
	private String proxyNode;
	public long getException() {
		return exception;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setException(long exception) {
		this.exception = exception;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getProxyNode()
	{
		return proxyNode;
	}
	
	public void setProxyNode(String proxyNode)
	{
		this.proxyNode=proxyNode;
	}
	
	/**
	 * Builds an org.json array from the text and lets JSONHelper fill a List of AppError from it.
	 * Malformed JSON prints its stack trace and returns null, and a null helper result also
	 * returns null, so callers must null-check the result.
	 */
	public static final List<AppError> parseAppErrors(String errorJsonList) {
		try {
			JSONArray jsonArray = new JSONArray(errorJsonList);
			@SuppressWarnings("unchecked")
			Collection<AppError> c = JSONHelper.parseCollection(jsonArray,
					List.class, AppError.class);
			if (c != null) {
				return (List<AppError>) c;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
