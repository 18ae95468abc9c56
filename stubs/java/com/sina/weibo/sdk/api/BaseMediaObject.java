// STAND-IN for the Sina Weibo SDK: base of the content objects of a share.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
