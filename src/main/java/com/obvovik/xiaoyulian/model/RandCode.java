/*
 * Holds a code record made of a user id, a string id, a type and an expiry value.
 */
package com.obvovik.xiaoyulian.model;

public class RandCode {
	public static final int RandCodeType_Unkown=0;
	public static final int RandCodeType_ValidMobile=1;
	public static final int RandCodeType_ResetPassword=2;
	
	
	private long uid;
	private String id;
	/**
	 * An int field starts at 0, which equals RandCodeType_Unkown, so a record whose type was never
	 * set reads as that constant.
	 */
	private int type;
	private long expire;
	
	
	public long getUid() {
		return uid;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public long getExpire() {
		return expire;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	
}
