/*
 * Bundles a network status snapshot: an identifier, an online flag, three Long time values, two
 * messages, a device limit and a list of OnlineDeviceInfo entries, with every setter storing its
 * argument unchanged.
 */
package com.obvovik.xiaoyulian.model;

import java.util.List;

public class NetStatusInfo {
	
	private String uid;
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public boolean isNetstatus() {
		return netstatus;
	}
	public void setNetstatus(boolean netstatus) {
		this.netstatus = netstatus;
	}
	public String getServiceid() {
		return serviceid;
	}
	public void setServiceid(String serviceid) {
		this.serviceid = serviceid;
	}
	public Long getStarttime() {
		return starttime;
	}
	public void setStarttime(Long starttime) {
		this.starttime = starttime;
	}
	public Long getUsetime() {
		return usetime;
	}
	public void setUsetime(Long usetime) {
		this.usetime = usetime;
	}
	public Long getUsabletime() {
		return usabletime;
	}
	public void setUsabletime(Long usabletime) {
		this.usabletime = usabletime;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getOfflinemsg() {
		return offlinemsg;
	}
	public void setOfflinemsg(String offlinemsg) {
		this.offlinemsg = offlinemsg;
	}
	public int getMaxdevicecount() {
		return maxdevicecount;
	}
	public void setMaxdevicecount(int maxdevicecount) {
		this.maxdevicecount = maxdevicecount;
	}
	public List<OnlineDeviceInfo> getOnlinedevices() {
		return onlinedevices;
	}
	public void setOnlinedevices(List<OnlineDeviceInfo> onlinedevices) {
		this.onlinedevices = onlinedevices;
	}
	
	/**
	 * netstatus and maxdevicecount are primitives that default to false and 0 when never set,
	 * while the Long time fields default to null, so unboxing them unchecked can throw.
	 */
	private boolean netstatus;
	private String serviceid;
	private Long starttime;
	private Long usetime;
	private Long usabletime;
	private String msg;
	private String offlinemsg;
	private int maxdevicecount;
	/**
	 * The list is stored and returned by reference, so changes made through either side show in
	 * both.
	 */
	private List<OnlineDeviceInfo> onlinedevices;
}
