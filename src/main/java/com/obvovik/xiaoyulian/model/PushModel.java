package com.obvovik.xiaoyulian.model;

/**
 * A push message handed to the media app as JSON (JSONHelper.toJSON).
 */
public class PushModel {
	private String id;
	private String message;
	private String args;
	private int command;

	public void setId(String id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setArgs(String args) {
		this.args = args;
	}

	public void setCommand(int command) {
		this.command = command;
	}
}
