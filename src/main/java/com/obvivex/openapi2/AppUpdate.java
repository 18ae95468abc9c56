package com.obvivex.openapi2;

/**
 * Plain holder for one app update record, and no setter checks its value. Size is a String, so
 * callers must parse it themselves before comparing sizes.
 */
public class AppUpdate {
	private int Id;
	private String App;
	private String Name;
	private String Release;
	private int VersionNumber;
	private String VersionName;
	private String Intro;
	private boolean ForceUpdate;
	private String Url;
	private String Size;
	private long UpdateTime;
	public int getId() {
		return Id;
	}
	public String getApp() {
		return App;
	}
	public String getName() {
		return Name;
	}
	public String getRelease() {
		return Release;
	}
	public int getVersionNumber() {
		return VersionNumber;
	}
	public String getVersionName() {
		return VersionName;
	}
	public String getIntro() {
		return Intro;
	}
	/**
	 * The boolean getter uses the "is" prefix, so bean-style mappers find it as ForceUpdate and
	 * not through a get method.
	 */
	public boolean isForceUpdate() {
		return ForceUpdate;
	}
	public String getUrl() {
		return Url;
	}
	public String getSize() {
		return Size;
	}
	public long getUpdateTime() {
		return UpdateTime;
	}
	public void setId(int id) {
		Id = id;
	}
	public void setApp(String app) {
		App = app;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setRelease(String release) {
		Release = release;
	}
	public void setVersionNumber(int versionNumber) {
		VersionNumber = versionNumber;
	}
	public void setVersionName(String versionName) {
		VersionName = versionName;
	}
	public void setIntro(String intro) {
		Intro = intro;
	}
	public void setForceUpdate(boolean forceUpdate) {
		ForceUpdate = forceUpdate;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public void setSize(String size) {
		Size = size;
	}
	public void setUpdateTime(long updateTime) {
		UpdateTime = updateTime;
	}
}
