package com.obvovik.xiaoyulian.model;

/**
 * The advert shown for a connected Wi-Fi (filled by JSONHelper).
 */
public class wificonnadvResult {
	private String bssid;
	private String picUrl;
	private String webUrl;

	public String getBssid() {
		return bssid;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}
}
