package com.obvovik.xiaoyulian.model;

/**
 * One points task, built in code from the task list reply. type picks the action and the image.
 */
public class IntegralTaskInfo {
	private int id;
	private String name;
	private int intergral;
	private String remark;
	private int type;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIntergral(int intergral) {
		this.intergral = intergral;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
