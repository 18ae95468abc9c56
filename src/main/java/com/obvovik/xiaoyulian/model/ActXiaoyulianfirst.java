/*
 * Holds one record of eight fields, each behind a plain getter and setter with no checks, so any
 * value, including null, is stored exactly as given.
 */
package com.obvovik.xiaoyulian.model;

public class ActXiaoyulianfirst {
	private Integer id;
	private String title;
	private String proxyNodes;
	private String picUrl;
	/**
	 * urlType and actStatus are Integer wrappers, so they read null until set rather than 0, and
	 * unboxing a null one into an int throws a NullPointerException.
	 */
	private Integer urlType;
	private String actContent;
	private Integer actStatus;
	private String resourceUrl;
	public Integer getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getProxyNodes() {
		return proxyNodes;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public Integer getUrlType() {
		return urlType;
	}
	public String getActContent() {
		return actContent;
	}
	public Integer getActStatus() {
		return actStatus;
	}
	public String getResourceUrl() {
		return resourceUrl;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setProxyNodes(String proxyNodes) {
		this.proxyNodes = proxyNodes;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public void setUrlType(Integer urlType) {
		this.urlType = urlType;
	}
	public void setActContent(String actContent) {
		this.actContent = actContent;
	}
	public void setActStatus(Integer actStatus) {
		this.actStatus = actStatus;
	}
	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}
}
