/*
 * Holds eight values describing a router entry, each behind a plain getter and setter with no
 * validation or derived state.
 */
package com.obvovik.xiaoyulian.model;

import java.security.Timestamp;

public class Cooperatorrouter {

		/**
		 * All identifiers here, including bssid, ssid and mac, are kept as plain strings, so no
		 * format such as MAC address notation is checked.
		 */
		private String bssid;
		
		private String cooperatorCode;
		
		private String platformType;
		
		private String serialNumber;
		
		private String ssid;
		
		private String mac;
		
		private String appUrl;
		
		/**
		 * updateTime uses java.security.Timestamp from the import above, so a java.sql.Timestamp
		 * will not type-check here.
		 */
		private Timestamp updateTime;

		
		
		public String getBssid() {
			return bssid;
		}

		public void setBssid(String bssid) {
			this.bssid = bssid;
		}

		public String getCooperatorCode() {
			return cooperatorCode;
		}

		public void setCooperatorCode(String cooperatorCode) {
			this.cooperatorCode = cooperatorCode;
		}

		public String getPlatformType() {
			return platformType;
		}

		public void setPlatformType(String platformType) {
			this.platformType = platformType;
		}

		public String getSerialNumber() {
			return serialNumber;
		}

		public void setSerialNumber(String serialNumber) {
			this.serialNumber = serialNumber;
		}

		public String getSsid() {
			return ssid;
		}

		public void setSsid(String ssid) {
			this.ssid = ssid;
		}

		

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public String getAppUrl() {
			return appUrl;
		}

		public void setAppUrl(String appUrl) {
			this.appUrl = appUrl;
		}

		public Timestamp getUpdateTime() {
			return updateTime;
		}

		public void setUpdateTime(Timestamp updateTime) {
			this.updateTime = updateTime;
		}

	
}
