/*
 * Holds what is known about one downloaded installer package: its id, title, save location,
 * package name and version, size, whether it is installed and its icon. It is a plain bean with a
 * getter and setter for each field and no logic of its own.
 */
package com.obvovik.downloadmanager;

import android.graphics.drawable.Drawable;

/**
 * 已下载的安装包; id与下载任务id相同, 也是保存文件名(不含.apk)
 */
public class APKFile {
	/**
	 * Package-private, so code in this package can set it directly; getApkId and setApkId are the
	 * public access to the same field.
	 */
	String id;
	private String title;
	private String savePath;
	private String packageName;
	private String versionName;
	private int versionCode;
	private long size;
	private boolean installed;
	private Drawable iconDrawable;

	public String getApkId() {
		return id;
	}

	public void setApkId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public Drawable getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}
}
