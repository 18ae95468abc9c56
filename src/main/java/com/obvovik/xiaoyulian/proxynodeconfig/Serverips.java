/*
 * Holds one scheduling server entry as it arrives: address, port, update time and the public flag,
 * each exposed only through a getter and never set here.
 */
package com.obvovik.xiaoyulian.proxynodeconfig;

/**
 * 调度服务器地址 (element of ProxyNodeInfo.server_ips)
 */
public class Serverips {
	private String server_ip;
	private int server_port;
	private long update_time;
	/**
	 * 1 = 公网服务器
	 */
	private int isPublic;

	public String getServer_ip() {
		return server_ip;
	}

	public int getServer_port() {
		return server_port;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public int getIsPublic() {
		return isPublic;
	}
}
