package com.obvovik.xiaoyulian.model;

/**
 * One activity of the activity list (filled by JSONHelper, or built in code).
 */
public class PromoteItem {
	private int id;
	private String title;
	private String description;
	private String picUrl;
	private String webUrl;
	private boolean isNew;
	private boolean isHot;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isHot() {
		return isHot;
	}
}
