package com.obvovik.xiaoyulian.model;

/**
 * Banner of the game page (filled by JSONHelper).
 */
public class AppBanner {
	private String picUrl;
	private String type;
	private String resId;

	public String getPicUrl() {
		return picUrl;
	}

	public String getType() {
		return type;
	}

	public String getResId() {
		return resId;
	}
}
