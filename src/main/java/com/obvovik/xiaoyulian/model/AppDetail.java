package com.obvovik.xiaoyulian.model;

import java.util.ArrayList;

/**
 * Game details (filled by JSONHelper). size is in bytes, description is HTML.
 */
public class AppDetail {
	private int gid;
	private String gameName;
	private String gameIcon;
	private String gameVersion;
	private String bigCategory;
	private String description;
	private int downNum;
	private long size;
	private float score;
	private ArrayList<String> pics;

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

	public String getBigCategory() {
		return bigCategory;
	}

	public String getDescription() {
		return description;
	}

	public int getDownNum() {
		return downNum;
	}

	public long getSize() {
		return size;
	}

	public float getScore() {
		return score;
	}

	public ArrayList<String> getPics() {
		return pics;
	}
}
