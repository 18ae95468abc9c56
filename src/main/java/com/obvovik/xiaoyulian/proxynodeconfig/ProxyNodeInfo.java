/*
 * Holds one parsed JSON reply from the config, node or scheduling servers: a status code, a node
 * code and a list of server addresses. xiaoyuNode reuses this same shape for every stage of its
 * lookup.
 */
package com.obvovik.xiaoyulian.proxynodeconfig;

import java.util.List;

/**
 *小鱼网点信息实体类 
 */
public class ProxyNodeInfo {
    /**
     * Zero means success; every caller in xiaoyuNode treats any other value the same as a missing
     * reply.
     */
    private int status;
    
    /**
     * 网点编号信息
     */
    private String proxy_node;
    
    /**
     * 调度服务器信息
     */
    private List<Serverips> server_ips;
	
	/**
	 * status，0 表示成功
	 */
    public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 网点编号信息
	 */
	public String getProxy_node() {
		return proxy_node;
	}

	public void setProxy_node(String proxy_node) {
		this.proxy_node = proxy_node;
	}
	
	/**
	 * 调度服务器信息
	 */
	public List<Serverips> getServer_ips() {
		return server_ips;
	}

	public void setServer_ips(List<Serverips> server_ips) {
		this.server_ips = server_ips;
	}
}
