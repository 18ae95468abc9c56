// STAND-IN for the Sina Weibo SDK: an error of a Weibo call.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
