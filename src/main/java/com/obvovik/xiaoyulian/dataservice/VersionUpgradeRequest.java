package com.obvovik.xiaoyulian.dataservice;

import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.net.DataUrl;

/**
 * 版本升级：先从配置服务器取得升级地址 {url}，再向该地址查询最新版本。
 */
public class VersionUpgradeRequest extends BaseRequestPro
{
	public VersionUpgradeRequest(DataServiceListener listener) {
		super(listener);
	}
	/**
	 * 升级地址（主配置服务器）
	 */
	public void getUpgradeUrlByServer(int what)
	{
		get(what, String.format(DataUrl.config, 8));
	}
	/**
	 * 升级地址（备用配置服务器）
	 */
	public void getUpgradeUrlByServer1(int what)
	{
		get(what, DataUrl.HTTP_config2);
	}
	/**
	 * 最新版本信息
	 * @param url 上一步取得的升级地址
	 * @param versionCode 本地版本号
	 */
	public void getUpgradeVersion(int what, String url, int versionCode)
	{
		get(what, url + (url.contains("?") ? "&" : "?") + "versionCode=" + versionCode);
	}
}
