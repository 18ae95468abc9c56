package com.obvovik.xiaoyulian.model;

/**
 * A device online on the user's account (element of NetStatusInfo.onlinedevices).
 */
public class OnlineDeviceInfo {
	private String clientId;
	private String method;

	public String getClientId() {
		return clientId;
	}

	public String getMethod() {
		return method;
	}
}
