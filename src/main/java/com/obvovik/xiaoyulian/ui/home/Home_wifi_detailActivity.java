/*
 * Shows the details of one Wi-Fi network passed in by intent: a WifiInfo under "link" for the
 * connected network, otherwise a ScanResult under "key". For an unconnected network, the link,
 * speed and IP rows are hidden. The forget button appears only if the network has a saved
 * configuration, and the disconnect button is hidden. The two buttons take no action here. Each
 * one returns a RESULT_OK intent with a "forget" or "disconnect" flag and finishes, leaving the
 * caller to act on it.
 */
package com.obvovik.xiaoyulian.ui.home;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.wifi.WifiAdmin.WifiCipherType;
import com.obvovik.xiaoyulian.wifi.XiaoyuWifiManager;

import java.util.ArrayList;
import java.util.List;

public class Home_wifi_detailActivity extends BaseActivity implements
		OnClickListener {
	private XiaoyuWifiManager wifiManager;
	private WifiInfo wifiInfo;// 获取链接wifi 的详细信息
	/**
	 * Read from the "key" extra in both branches, and its SSID is what the forget result returns.
	 */
	ScanResult scanResult;
	private List<String> scanrelutList = new ArrayList<String>();
	/**
	 * Replaced in initview by the manager's configured networks, which may be null. isSavePassword
	 * allows for that.
	 */
	private List<WifiConfiguration> configList = new ArrayList<WifiConfiguration>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_xiaoyu_wifi_detail);
		initNavigationBar();
		initview();
	}

	@Override
	protected void receiveMessage(Message paramMessage) {
	}

	private void initNavigationBar() {
		getTopBarHandler().Init();
		getTopBarHandler().setMidTitle("详情");
	}

	private void initview() {
		wifiManager = getApp().getXiaoyuWifiManager();
		RelativeLayout linklayout = (RelativeLayout) findViewById(R.id.wifi_link_layout);
		RelativeLayout speedlayout = (RelativeLayout) findViewById(R.id.wifi_speed_layout);
		RelativeLayout iplayout = (RelativeLayout) findViewById(R.id.wifi_ipadd_layout);
		TextView ssidtxt = (TextView) findViewById(R.id.wifi_ssid_text);
		TextView linktxt = (TextView) findViewById(R.id.wifi_link_text);
		TextView signaltxt = (TextView) findViewById(R.id.wifi_signal_text);
		TextView speedtxt = (TextView) findViewById(R.id.wifi_speed_text);
		TextView encrypttxt = (TextView) findViewById(R.id.wifi_encrypt_text);
		TextView ipaddtxt = (TextView) findViewById(R.id.wifi_ipadd_text);
		configList = wifiManager.getConfiguration();

		findViewById(R.id.forget_wifipwd_btn).setOnClickListener(this);
		findViewById(R.id.disconnect_wifi_btn).setOnClickListener(this);
		scanResult = getIntent().getParcelableExtra("key");// 获取未链接的wifi 的详细信息
		// The branch is chosen by whether the "link" extra is present, not by scanResult.
		if (getIntent().getParcelableExtra("link") == null) {// 未链接的wifi
			linklayout.setVisibility(View.GONE);
			speedlayout.setVisibility(View.GONE);
			iplayout.setVisibility(View.GONE);
			if (scanResult != null) {
				ssidtxt.setText(scanResult.SSID);
				signaltxt.setText(wifiManager
						.calculateSignalPercent(scanResult.level) + "%");
				// 判断是否保存过密码
				if (!isSavePassword(scanResult.SSID)) {
					((Button) findViewById(R.id.forget_wifipwd_btn))
							.setVisibility(View.GONE);
				} else {
					// This is reached only when a saved configuration matches. For an unsaved
					// network the forget button is hidden and the encryption text keeps its layout
					// default.
					if (XiaoyuWifiManager.getSecurity(scanResult) == WifiCipherType.WIFICIPHER_NOPASS) {
						encrypttxt.setText("不需要密码");
					} else {
						encrypttxt.setText(scanResult.capabilities);
					}
				}
				((Button) findViewById(R.id.disconnect_wifi_btn))
						.setVisibility(View.GONE);
			}
		} else {// 已链接的wifi
			wifiInfo = getIntent().getParcelableExtra("link");
			linktxt.setText("已连接");
			if (wifiInfo != null) {
				ssidtxt.setText(wifiInfo.getSSID());
				signaltxt.setText(wifiManager.calculateSignalPercent(wifiInfo
						.getRssi()) + "%");
				speedtxt.setText(wifiInfo.getLinkSpeed() + "Mbps");
				// Visibility of the forget button here depends on the security of the "key"
				// ScanResult, not on wifiInfo.
				if (XiaoyuWifiManager.getSecurity(scanResult) == WifiCipherType.WIFICIPHER_NOPASS) {
					encrypttxt.setText("不需要密码");
					((Button) findViewById(R.id.forget_wifipwd_btn))
							.setVisibility(View.GONE);
				} else {
					((Button) findViewById(R.id.forget_wifipwd_btn))
							.setVisibility(View.VISIBLE);
				}
				encrypttxt
						.setText(Home_wifi_detailActivity.this.getEncryptTxt(scanResult));
				ipaddtxt.setText(android.text.format.Formatter
						.formatIpAddress(wifiInfo.getIpAddress()));
				((Button) findViewById(R.id.disconnect_wifi_btn))
						.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 判断是否保存过密码
	 * 
	 * @param ssid
	 * @return
	 */
	public boolean isSavePassword(String ssid) {
		// Configured SSIDs are stored in quotes, so "Home" matches only an entry whose SSID is
		// "\"Home\"". A null or empty list gives false.
		if (configList != null && configList.size() > 0) {
			for (int i = 0; i < configList.size(); i++) {
				if (configList.get(i).SSID != null
						&& configList.get(i).SSID.equals("\"" + ssid + "\"")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获得wifi加密类型
	 * 
	 * @param scanResult
	 * @return
	 */
	public String getEncryptTxt(ScanResult scanResult) {
		// The result stays empty when the network is secured but capabilities is null, or when
		// none of WEP, WPA or WPA2 appears in it.
		String result = "";
		if (XiaoyuWifiManager.getSecurity(scanResult) == WifiCipherType.WIFICIPHER_NOPASS) {
			result = "未加密";
		} else {
			if (scanResult.capabilities != null) {
				String str_WEP = "";
				String str_WPA = "";
				String str_WPA2 = "";

				String capabilities2upcase = scanResult.capabilities
						.toUpperCase();
				if (capabilities2upcase.indexOf("WEP") >= 0) {
					str_WEP = "WEP";
				}
				if (capabilities2upcase.indexOf("WPA2") >= 0) {
					str_WPA2 = "WPA2";
				}
				// Example: "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" sets WPA2 and becomes
				// "[WPA-PSK-CCMP][-PSK-CCMP][ESS]". The WPA check then still finds the real WPA
				// entry, giving "WPA/WPA2".
				if (!TextUtils.isEmpty(str_WPA2)) {// 如果WPA2不为空，就把WPA2去掉，要不后面匹配WPA的时候，可能会匹配上WPA2
					capabilities2upcase = capabilities2upcase.replaceAll(
							"WPA2", "");
				}
				if (capabilities2upcase.indexOf("WPA") >= 0) {
					str_WPA = "WPA";
				}
				// The seven checks cover every combination of the three flags except all-empty,
				// and at most one of them can match.
				if (!TextUtils.isEmpty(str_WEP) && !TextUtils.isEmpty(str_WPA)
						&& !TextUtils.isEmpty(str_WPA2)) {
					result = "WEP/WPA/WPA2";
				}
				if (!TextUtils.isEmpty(str_WEP) && !TextUtils.isEmpty(str_WPA)
						&& TextUtils.isEmpty(str_WPA2)) {
					result = "WEP/WPA";
				}
				if (!TextUtils.isEmpty(str_WEP) && TextUtils.isEmpty(str_WPA)
						&& TextUtils.isEmpty(str_WPA2)) {
					result = "WEP";
				}
				if (TextUtils.isEmpty(str_WEP) && !TextUtils.isEmpty(str_WPA)
						&& TextUtils.isEmpty(str_WPA2)) {
					result = "WPA";
				}
				if (TextUtils.isEmpty(str_WEP) && !TextUtils.isEmpty(str_WPA)
						&& !TextUtils.isEmpty(str_WPA2)) {
					result = "WPA/WPA2";
				}
				if (TextUtils.isEmpty(str_WEP) && TextUtils.isEmpty(str_WPA)
						&& !TextUtils.isEmpty(str_WPA2)) {
					result = "WPA2";
				}
				if (!TextUtils.isEmpty(str_WEP) && TextUtils.isEmpty(str_WPA)
						&& !TextUtils.isEmpty(str_WPA2)) {
					result = "WEP/WPA2";
				}
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_wifipwd_btn:
			Intent intent = new Intent();
			intent.putExtra("forget", true);
			if (scanResult != null) {
				intent.putExtra("ssid", scanResult.SSID);
			}
			// The caller receives the SSID only when a ScanResult was passed in, so a forget
			// request can arrive without one.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.disconnect_wifi_btn:
			Intent intent2 = new Intent();
			intent2.putExtra("disconnect", true);
			setResult(RESULT_OK, intent2);
			finish();
			break;
		default:
			break;
		}
	}
}
