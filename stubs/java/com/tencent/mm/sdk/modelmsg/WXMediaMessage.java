// STAND-IN for the WeChat SDK: the message content of a share.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public final class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public Bitmap thumb;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap bitmap) {
		thumb = bitmap;
	}
}
