package com.obvovik.xiaoyulian.model;

/**
 * One row of the discover list, built in code.
 */
public class FindInfo {
	private String title;
	private String description;
	private int imgresId;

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

	public int getImgresId() {
		return imgresId;
	}

	public void setImgresId(int imgresId) {
		this.imgresId = imgresId;
	}
}
