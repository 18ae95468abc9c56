/*
 * Translates system WiFi broadcasts into calls on the single WifiListener given at construction.
 * Radio on/off changes become the closed, opening or opened state codes, with IDLE detail and no
 * extra info. Connection changes read the attached NetworkInfo and pass its detailed state, plus
 * extra info for connecting and connected. XiaoyuWifiManager creates and registers this receiver
 * in setWifiListener and unregisters it when the listener is cleared.
 */
package com.obvovik.xiaoyulian.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

/**
 * 监听WiFi连接改变通知
 */
public class WifiConnectChangedReceiver extends BroadcastReceiver {

	private XiaoyuWifiManager.WifiListener listener = null;

	/**
	 * 构造函数，需要传入一个WiFi广播监听器回调接口
	 * 
	 * @param listener WiFi广播监听器回调接口
	 */
	public WifiConnectChangedReceiver(XiaoyuWifiManager.WifiListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {// 当WIFI连接状态改变时，就会执行到这里来了

		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {// 如果WiFi开关状态改变
			// A missing extra defaults to 0, which equals WIFI_STATE_DISABLING, so it is only
			// logged.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLING:
					Log.d("Jpwang", "WIFI=============WIFI_STATE_DISABLING");
					break;
				case WifiManager.WIFI_STATE_DISABLED: {// 当WiFi开关关闭
					Log.d("Jpwang", "WIFI=============WIFI_STATE_DISABLED");
					if (listener != null) {
						listener.onWifiListenerWifiChange(XiaoyuWifiManager.WIFIState.WIFIState_wificlosed, NetworkInfo.DetailedState.IDLE, null);
					}
					break;
				}
				case WifiManager.WIFI_STATE_ENABLING: {//开启中
					Log.d("Jpwang", "WIFI=============WIFI_STATE_ENABLING");
					if (listener != null) {
						listener.onWifiListenerWifiChange(XiaoyuWifiManager.WIFIState.WIFIState_wifiopening, NetworkInfo.DetailedState.IDLE, null);
					}
					break;
				}
				case WifiManager.WIFI_STATE_ENABLED: {// 如果WiFi开关已开
					Log.d("Jpwang", "WIFI=============WIFI_STATE_ENABLED");
					if (listener != null) {
						listener.onWifiListenerWifiChange(XiaoyuWifiManager.WIFIState.WIFIState_wifiopened, NetworkInfo.DetailedState.IDLE, null);
					}
					break;
				}
				// WIFI_STATE_UNKNOWN and any other value land here and only log, and the listener
				// hears nothing.
				default: {
					Log.d("Jpwang", "WIFI=============default");
					break;
				}
			}
		}

		// An intent carries one action, so at most one of the two branches runs.
		// CONNECTIVITY_CHANGE broadcasts, which the manager also registers for, match neither
		// branch and are ignored.
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {// 如果网络连接状态改变
			Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);// 该intent表示当前连接网络的信息
			// When no NetworkInfo is attached, the broadcast is dropped without a callback.
			if (parcelable != null) {
				NetworkInfo networkInfo = (NetworkInfo) parcelable;
				NetworkInfo.State state = networkInfo.getState();// 通过state判断当前是否已成功连接到网络
				NetworkInfo.DetailedState detailedSate = networkInfo.getDetailedState();

				if (NetworkInfo.State.CONNECTING == state) { // 连接中
					Log.d("Jpwang", "WIFI=============CONNECTING");
					Log.d("Jpwang", "WIFI=============getExtraInfo=======" + networkInfo.getExtraInfo());
					listener.onWifiListenerWifiChange(XiaoyuWifiManager.WIFIState.WIFIState_connecting, detailedSate, networkInfo.getExtraInfo());
				} else if (NetworkInfo.State.CONNECTED == state) { // 已连接
					Log.d("Jpwang", "WIFI=============CONNECTED");
					Log.d("Jpwang", "WIFI=============getExtraInfo=======" + networkInfo.getExtraInfo());
					listener.onWifiListenerWifiChange(XiaoyuWifiManager.WIFIState.WIFIState_connected, detailedSate, networkInfo.getExtraInfo());
				} else if (NetworkInfo.State.DISCONNECTED == state) { // 已断开
					Log.d("Jpwang", "WIFI=============DISCONNECTED");
					// A disconnect passes the detailed state but no extra info. SUSPENDED and
					// UNKNOWN states, like DISCONNECTING, send no callback.
					listener.onWifiListenerWifiChange(XiaoyuWifiManager.WIFIState.WIFIState_disconnected, detailedSate, null);
				} else if (NetworkInfo.State.DISCONNECTING == state) {
					Log.d("Jpwang", "WIFI=============DISCONNECTING");
					// wifi处于断开过程中
				}

			}
		}

	}

}
