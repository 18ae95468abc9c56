/*
 * Holds one record with childUid, mainUid, a childMobile string, its own id and an updateTime, all
 * through plain accessors.
 */
package com.obvovik.xiaoyulian.model;

public class SubUserInfo {
	private String childMobile;

	private int childUid;

	private int id;
	private int mainUid;

	/**
	 * updateTime is a String here, unlike the long times in UserTransfer, so its format is
	 * whatever the setter receives.
	 */
	private String updateTime;

	public String getChildMobile() {
		return childMobile;
	}

	public void setChildMobile(String childMobile) {
		this.childMobile = childMobile;
	}

	public int getChildUid() {
		return childUid;
	}

	public void setChildUid(int childUid) {
		this.childUid = childUid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMainUid() {
		return mainUid;
	}

	public void setMainUid(int mainUid) {
		this.mainUid = mainUid;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
