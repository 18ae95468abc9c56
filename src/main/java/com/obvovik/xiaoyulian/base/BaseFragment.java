/*
 * Base for fragments that receive data-service results on their own Handler and forward them to
 * receiveMessage. A 401 reply is turned into close-all and relogin broadcasts instead. Request
 * headers come from NetServiceSetHelper using the hosting activity. getApp also reaches the
 * application through that activity, which must be a BaseActivity.
 */
package com.obvovik.xiaoyulian.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.net.DataServiceListener;
import com.obvovik.xiaoyulian.application.XYApplication;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class BaseFragment extends Fragment implements DataServiceListener {

	protected final int MESSAGE_BASE = 1000;
	/**
	 * Evaluates to -1000, so it does not collide with BaseActivity's -1001.
	 */
	protected final int MESSAGE_keepalive = -(MESSAGE_BASE);

	protected String TAG = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = getClass().getSimpleName();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void sendMessage(Message message) {
		if (_handler != null) {
			_handler.sendMessage(message);
		}
	}

	@Override
	public void setHttpHeader(HttpRequestBase httpRequest) {
		// getActivity() is null once the fragment is detached, so headers can only be set while
		// attached.
		NetServiceSetHelper.setHttpHeader(this.getActivity(), httpRequest);
	}

	protected Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Unlike BaseActivity, a 401 here neither clears the login nor shows the message. It
			// only broadcasts close and relogin unless a login is in progress or the fragment is detached.
			if (msg.arg2 == 401 && msg.obj != null) {// 没有登录或者登录过期
				JsonResult jr = (JsonResult) msg.obj;
				if (jr != null) {
					// getActivity() is tested first because getApp() goes through the hosting
					// activity.
					if (getActivity() == null || getApp().mLogining) {
						return;
					}
					getApp().getNotificationCenter().sendNotification("notification_closeAllActivity", false);
					getApp().getNotificationCenter().sendNotification("notification_relogin", true);

					return;
				}
			}
			
			receiveMessage(msg);
		}
	};

	protected abstract void receiveMessage(Message msg);

	public BaseActivity getBaseActivity() {
		// The cast throws ClassCastException when the host is not a BaseActivity, and the method
		// returns null while detached.
		return (BaseActivity) getActivity();
	}

	public XYApplication getApp() {
		return this.getBaseActivity().getApp();
	}
}
