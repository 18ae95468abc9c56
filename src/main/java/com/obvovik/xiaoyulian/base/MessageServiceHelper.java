/*
 * Three static filters look for status 401 in a message's JsonResult and return true when found.
 * They differ in cleanup on the given activity: full logout with a toast, a settings logout only,
 * or just closing the progress dialog.
 */
package com.obvovik.xiaoyulian.base;

import android.os.Message;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.JsonResult;

public class MessageServiceHelper {
	/**
	 * 状态为401时退出登录并返回true
	 * 
	 * @param msg
	 * @param baseActivity
	 * @return
	 */
	public final static boolean filterMessage(Message msg, BaseActivity baseActivity) {
		boolean z = false;
		// Status is read from the JsonResult rather than from msg.arg2. A null obj returns false,
		// and an obj that is not a JsonResult throws ClassCastException.
		JsonResult jr = (JsonResult) msg.obj;
		if (jr != null && jr.status == 401) {
			baseActivity.cancelProgressDialog();
			baseActivity.showMessage(jr.message);
			baseActivity.getSetting().loginout();

			BaseUtil.logout(baseActivity);

			z = true;
		}
		return z;
	}

	/**
	 * 状态为401时清除登录设置并返回true
	 * 
	 * @param msg
	 * @param baseActivity
	 * @return
	 */
	public final static boolean filterMessageEx(Message msg, BaseActivity baseActivity) {
		boolean z = false;
		JsonResult jr = (JsonResult) msg.obj;
		if (jr != null && jr.status == 401) {
			baseActivity.cancelProgressDialog();
			baseActivity.getSetting().loginout();
			z = true;
		}
		return z;
	}

	public final static boolean openFilterMessage(Message msg, BaseActivity baseActivity) {
		boolean z = false;
		JsonResult jr = (JsonResult) msg.obj;
		if (jr != null && jr.status == 401) {
			// Leaves the login state untouched.
			baseActivity.cancelProgressDialog();
			z = true;
		}
		return z;
	}

}
