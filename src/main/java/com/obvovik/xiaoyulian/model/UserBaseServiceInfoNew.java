package com.obvovik.xiaoyulian.model;

/**
 * A service the user holds (element of UserPackages.allServices). endTime is in seconds.
 */
public class UserBaseServiceInfoNew {
	private long endTime;
	private NewBaseServerInfo serviceInfo;

	public long getEndTime() {
		return endTime;
	}

	public NewBaseServerInfo getServiceInfo() {
		return serviceInfo;
	}
}
