package com.obvovik.net;

import android.os.Message;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Receives the results of BaseRequest/BaseRequestPro. sendMessage is called on worker threads.
 */
public interface DataServiceListener {
	void sendMessage(Message message);

	void setHttpHeader(HttpRequestBase httpRequest);
}
