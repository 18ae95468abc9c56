package com.obvovik.xiaoyulian.model;

/**
 * One recommended game of the game list (filled by JSONHelper). size is in bytes.
 */
public class AppInfo {
	private int gid;
	private String gameName;
	private String gameIcon;
	private String gameVersion;
	private int downNum;
	private long size;
	private boolean isNew;
	private boolean isHot;

	public int getGid() {
		return gid;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameIcon() {
		return gameIcon;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public int getDownNum() {
		return downNum;
	}

	public long getSize() {
		return size;
	}

	public boolean getIsNew() {
		return isNew;
	}

	public boolean getIsHot() {
		return isHot;
	}
}
