package com.obvovik.xiaoyulian.setting;

import com.obvivex.openapi2.SDKConfig;

/**
 * The app's SDK settings: API server, app id and the server's RSA public key (Base64 X.509).
 */
public class VodConfig extends SDKConfig {
	@Override
	public String getApiServer() {
		return "http://sdk.vendor.example";
	}

	@Override
	public String getAppID() {
		return "xiaoyulian";
	}

	@Override
	public String getSecureKey() {
		return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDmm/hbE4L2AROjlqRVkJuqLFeXMeW3A5yI54qgUWuI00AhAmF+aZVxvhmwFpIlaWIt5SxWJnN9I8fUe9ReCCrcvwrCyb/kYdvH4e82JebDxNv0rzfp8UbIyRBIydQ+wE437x9/7faOfMGNDj4oPqsG7yCGm4opjJ1NJiy5FfaSYQIDAQAB";
	}
}
