// STAND-IN for the Sina Weibo SDK: Weibo's answer (errCode 0 ok, 1 cancel, 2 fail).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
