/*
 * Holds the user id and derived session id passed to the login callback.
 */
package com.obvivex.openapi2;

public class LoginResult {
	private long UId = 0;
	private String SId = null;

	public long getUId() {
		return UId;
	}

	public String getSId() {
		return SId;
	}

	public void setUId(long uId) {
		UId = uId;
	}

	public void setSId(String sId) {
		SId = sId;
	}
}
