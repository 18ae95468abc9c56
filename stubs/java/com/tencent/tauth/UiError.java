// STAND-IN for the QQ open SDK: an error reported to an IUiListener.
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
