package com.obvovik.xiaoyulian.dataservice;

import com.obvovik.net.BaseRequestPro;
import com.obvovik.net.DataServiceListener;
import com.obvovik.net.DataUrl;

public class CheckServerManagerRequest extends BaseRequestPro
{
	public CheckServerManagerRequest(DataServiceListener listener) {
		super(listener);
	}
	/**
	 * 检测外网服务器是否可访问
	 */
	public void OtherInternetServer(final int what)
	{
		get(what, DataUrl.HTTP_otherinternetserver);
	}
}
