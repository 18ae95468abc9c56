package com.obvivex.openapi2;

/**
 * SDK配置抽象类
 */
public abstract class SDKConfig {
	/**
	 * api服务端地址
	 */
	public abstract String getApiServer();
	/**
	 * 应用ID
	 */
	public abstract String getAppID();
	
	/**
	 * 密匙
	 */
	public abstract String getSecureKey();
	
}
