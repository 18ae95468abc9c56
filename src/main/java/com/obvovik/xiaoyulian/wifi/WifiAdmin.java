/*
 * Wraps the system WifiManager, fetched from the application context so no activity is held. Scan
 * lookups compare each scan result's SSID. Saved-network lookups go through findConfig, which
 * matches the quoted form the system stores. connect with a password first makes sure Wi-Fi is on
 * and replaces any saved config of that name. It then adds, enables and reconnects, and a false
 * result at any step ends the chain.
 */
package com.obvovik.xiaoyulian.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 对系统WifiManager的封装: 开关、扫描、连接、断开、删除网络
 */
@SuppressWarnings("deprecation")
public class WifiAdmin {

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
	}

	private WifiManager wifiManager;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWiFiEnable() {
		return wifiManager.isWifiEnabled();
	}

	/** WifiManager.WIFI_STATE_* */
	public int checkWifiState() {
		return wifiManager.getWifiState();
	}

	public boolean openWifi() {
		// If Wi-Fi is already on, true comes back without calling setWifiEnabled; closeWifi
		// short-circuits the same way.
		return wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
	}

	public boolean closeWifi() {
		return !wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(false);
	}

	public void startScan() {
		wifiManager.startScan();
	}

	public List<ScanResult> getExsitsWifiList() {
		return wifiManager.getScanResults();
	}

	/** 扫描结果中是否有该SSID */
	public boolean IsExsitsInWifiList(String SSID) {
		// A null scan list counts as no match; the answer reflects whatever the last scan left.
		List<ScanResult> list = wifiManager.getScanResults();
		if (list != null) {
			for (ScanResult result : list) {
				if (result.SSID != null && result.SSID.equals(SSID)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 返回扫描结果中存在的那个名称, 先查name1st; 都不存在时返回null */
	public String getExsitsInWifiList(String name1st, String name2nd) {
		if (IsExsitsInWifiList(name1st)) {
			return name1st;
		}
		// For names "A" and "B" where only B is seen, returns "B"; if both are seen, "A" wins.
		return IsExsitsInWifiList(name2nd) ? name2nd : null;
	}

	/** SSID是两个名称之一且在扫描结果中 */
	public boolean exsitsInWifiList(String name1st, String name2nd, String SSID) {
		// SSID must equal one of the two names exactly before the scan list is searched.
		return SSID != null && (SSID.equals(name1st) || SSID.equals(name2nd)) && IsExsitsInWifiList(SSID);
	}

	/** 从列表中挑出SSID以任一前缀开头的热点 */
	public List<ScanResult> getSpInWifiList(List<ScanResult> wifiList, String SSIDPrex, String SSIDOlderPrex) {
		List<ScanResult> list = new ArrayList<ScanResult>();
		if (wifiList != null) {
			for (ScanResult result : wifiList) {
				// Both prefixes must be non-null. A result is kept when its SSID starts with
				// either one.
				if (result.SSID != null && (result.SSID.startsWith(SSIDPrex) || result.SSID.startsWith(SSIDOlderPrex))) {
					list.add(result);
				}
			}
		}
		return list;
	}

	public int calculateSignalLevel(int rssi, int numLevels) {
		return WifiManager.calculateSignalLevel(rssi, numLevels);
	}

	public WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}

	/** 当前连接的SSID (系统格式, 通常带引号) */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getSSID();
	}

	public boolean isConnectedSSIDWifi(String SSID) {
		String current = getSSID();
		// Matches both bare and quoted forms: for "Home", a connected value of "\"Home\"" counts.
		return current != null && SSID != null && (current.equals(SSID) || current.equals("\"" + SSID + "\""));
	}

	public List<WifiConfiguration> getConfiguration() {
		return wifiManager.getConfiguredNetworks();
	}

	/** 连接已保存的网络; 没有该网络的配置时返回false */
	public boolean connect(String SSID) {
		WifiConfiguration config = findConfig(SSID);
		// No saved config, a failed enable or a failed reconnect each give false.
		return config != null && wifiManager.enableNetwork(config.networkId, true) && wifiManager.reconnect();
	}

	/** 以给定密码和加密方式新建配置并连接 (替换同名的旧配置) */
	public boolean connect(String SSID, String password, WifiCipherType type) {
		if (!openWifi()) {
			return false;
		}
		WifiConfiguration old = findConfig(SSID);
		if (old != null) {
			// Removing the old entry leaves only one saved network of this name once the new one
			// is added.
			wifiManager.removeNetwork(old.networkId);
		}
		WifiConfiguration config = new WifiConfiguration();
		// The system stores a plain-text SSID inside double quotes, as findConfig expects.
		config.SSID = "\"" + SSID + "\"";
		if (type == WifiCipherType.WIFICIPHER_WPA) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			if (type == WifiCipherType.WIFICIPHER_WEP) {
				// 10 or 26 hex digits are a raw key; anything else is an ASCII key in quotes.
				config.wepKeys[0] = password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}") ? password : "\"" + password + "\"";
				config.wepTxKeyIndex = 0;
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			}
		}
		// addNetwork returns -1 on failure, which ends the chain before enableNetwork.
		int netId = wifiManager.addNetwork(config);
		return netId != -1 && wifiManager.enableNetwork(netId, true) && wifiManager.reconnect();
	}

	/** 删除该SSID的已保存配置 */
	public boolean remove(String SSID) {
		WifiConfiguration config = findConfig(SSID);
		if (config == null || !wifiManager.removeNetwork(config.networkId)) {
			return false;
		}
		// Called only after a successful removal, to persist the changed list.
		wifiManager.saveConfiguration();
		return true;
	}

	/** 断开当前网络, 并停止自动重连它 */
	public boolean disConnectionWifi() {
		WifiInfo info = wifiManager.getConnectionInfo();
		// A network id of -1 means no current network, so nothing is disabled and only disconnect
		// runs.
		if (info != null && info.getNetworkId() != -1) {
			wifiManager.disableNetwork(info.getNetworkId());
		}
		return wifiManager.disconnect();
	}

	/** SSID may be given with or without the quotes the system adds. */
	private WifiConfiguration findConfig(String SSID) {
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		if (list == null || SSID == null) {
			return null;
		}
		// An SSID already starting with a quote is used as is; "Home" becomes "\"Home\"" before
		// comparing.
		String quoted = SSID.startsWith("\"") ? SSID : "\"" + SSID + "\"";
		for (WifiConfiguration config : list) {
			if (quoted.equals(config.SSID)) {
				return config;
			}
		}
		return null;
	}
}
