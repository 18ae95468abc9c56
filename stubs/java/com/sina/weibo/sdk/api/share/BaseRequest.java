// STAND-IN for the Sina Weibo SDK: base of a request the app sends to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	public String transaction;
}
