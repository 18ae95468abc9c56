// STAND-IN for the Sina Weibo SDK: the message of a share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public BaseMediaObject mediaObject;
}
