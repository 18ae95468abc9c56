package com.obvovik.xiaoyulian.model;

/**
 * Banner of the activity pages (filled by JSONHelper).
 */
public class PromoteBanner {
	private String title;
	private String picUrl;
	private String webUrl;

	public String getTitle() {
		return title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}
}
