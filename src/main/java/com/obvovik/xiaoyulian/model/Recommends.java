package com.obvovik.xiaoyulian.model;

/**
 * A recommended film. cover is a path on the media download server.
 */
public class Recommends {
	private long id;
	private String name;
	private String cover;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}
}
