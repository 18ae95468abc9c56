/*
 * Carries five descriptive values about an application, set and read through plain accessors with
 * no validation.
 */
package com.obvovik.xiaoyulian.model;

public class AppEntity {
	private String softName;
	private String packageName;
	/**
	 * versionCode is an Integer, so an entity that never received one returns null, and comparing
	 * it as an int without a null check would throw.
	 */
	private Integer versionCode;
	private String versionName;
	private String type;
	public String getSoftName() {
		return softName;
	}
	public String getPackageName() {
		return packageName;
	}
	public Integer getVersionCode() {
		return versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public String getType() {
		return type;
	}
	public void setSoftName(String softName) {
		this.softName = softName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public void setType(String type) {
		this.type = type;
	}
}
