package com.obvivex.openapi2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.Toast;

/**
 * Shared entry point that shows login, registration and payment screens inside one Dialog. Each
 * helper is created once and then reused.
 */
public class KKSDK {

	private static KKSDK kksdk = null;
	private SDKConfig config = null;

	private Dialog dialog = null;

	private IIObvivexCallBackListener callBackListener = null;
	private Activity activity = null;

	private LoginHelper loginHelper = null;
	private RegisterHelper registerHelper = null;
	private PaymentHelper paymentHelper = null;
	private PhoneCardPayHelper phoneCardPayHelper = null;
	private MobileNetBarCardPayHelper mobileNetBarCardPayHelper = null;

	/**
	 * Lazily created shared instance. getSDKConfig returns null until initSDK has run.
	 */
	public static KKSDK defalutSDK() {
		if (kksdk == null) {
			kksdk = new KKSDK();
		}

		return kksdk;
	}

	public KKSDK initSDK(SDKConfig config) {
		this.config = config;

		return this;
	}

	public IIObvivexCallBackListener getCallBackListener() {
		return callBackListener;
	}

	public SDKConfig getSDKConfig() {
		return this.config;
	}

	/**
	 * Any open dialog is dismissed and a new one is built, so the helpers always draw into the
	 * current Activity.
	 */
	public void login(Activity activity,IIObvivexCallBackListener callBackListener) {

		this.callBackListener = callBackListener;
		this.activity = activity;

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new Dialog(activity, ResourceUtil.getStyleId(activity,"KKSDK_DialogTheme"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		switchToLogin();
	}

	/**
	 * Clearing paymentHelper forces a new PaymentHelper on every pay call, while the login,
	 * register and card helpers stay reused.
	 */
	public void pay(Activity activity,PayInfo payInfo,IIObvivexCallBackListener callBackListener) {
		
		this.payInfo = payInfo;
		this.callBackListener = callBackListener;
		this.activity = activity;

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		// Payment uses a full-screen theme with no title, unlike the styled dialog used for login.
		dialog = new Dialog(activity,
				android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.paymentHelper = null;
		switchToPayList();
	}

	public void switchToRegister() {

		if (registerHelper == null) {
			registerHelper = new RegisterHelper(this);
		}
		registerHelper.switchTo(activity, dialog, callBackListener);
	}

	public void switchToLogin() {
		if (loginHelper == null) {
			loginHelper = new LoginHelper(this);
		}
		loginHelper.switchTo(activity, dialog, callBackListener);
	}

	public void switchToPayList() {

		if (paymentHelper == null) {
			paymentHelper = new PaymentHelper(this);
		}

		// payInfo is set before switchTo so the helper shows the current order.
		paymentHelper.setPayInfo(payInfo);
		paymentHelper.switchTo(activity, dialog, callBackListener);
	}

	public void switchToPhoneCardPay(int phoneCardType) {

		if (phoneCardPayHelper == null) {
			phoneCardPayHelper = new PhoneCardPayHelper(this);
		}

		// The card type and payInfo must be set before switchTo draws the screen.
		phoneCardPayHelper.setPhoneCardType(phoneCardType);
		phoneCardPayHelper.setPayInfo(payInfo);
		phoneCardPayHelper.switchTo(activity, dialog, callBackListener);
	}

	public void switchToMobileNetBarCardPay() {

		if (mobileNetBarCardPayHelper == null) {
			mobileNetBarCardPayHelper = new MobileNetBarCardPayHelper(this);
		}

		mobileNetBarCardPayHelper.setPayInfo(payInfo);
		mobileNetBarCardPayHelper.switchTo(activity, dialog, callBackListener);
	}

	/**
	 * Each dialog is dismissed and cleared only while it is showing. A hidden one keeps its
	 * reference.
	 */
	public void close() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		if (_progressDialog != null) {
			if (_progressDialog.isShowing()) {
				_progressDialog.dismiss();
				_progressDialog = null;
			}
		}

		if (_errDialog != null) {
			if (_errDialog.isShowing()) {
				_errDialog.dismiss();
				_errDialog = null;
			}
		}

	}

	/**
	 * Uses the Activity stored by the last login or pay call.
	 */
	public void showMessage(String info) {
		Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
	}
	
	public void showErrMessage(String title, String info) {
		this.showErrMessage(activity, title, info);
	}
	public void showErrMessage(Context activity, String title, String info) {
		this.showErrMessage(activity, title, info, null);
    }
	
	/**
	 * Only one error dialog exists at a time, and any previous one is dismissed first. A null
	 * listener just closes it.
	 */
	public void showErrMessage(Context activity, String title, String info,
			DialogInterface.OnClickListener onClickListener) {
		if (_errDialog != null) {
			_errDialog.dismiss();
			_errDialog = null;
		}

		_errDialog = new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(info).setPositiveButton("确定", onClickListener).show();
	}
	
	  public void showErrMessageReturn(String title, String info) {
		  this.showErrMessageReturn(activity, title, info);
	   }
	  
	   /**
	    * The dialog cannot be cancelled. Pressing OK finishes the Activity stored by the last
	    * login or pay call, not the context passed in.
	    */
	   public void showErrMessageReturn(Context activity,String title, String info) {
		   if (_errDialog != null) {
				_errDialog.dismiss();
				_errDialog = null;
			}

			_errDialog = new AlertDialog.Builder(activity).setTitle(title)
					.setMessage(info).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 KKSDK.this.activity.finish();
						}
					}).show();
			
	   }
	   
	   /**
	    * Replaces any existing progress dialog.
	    */
	   public void showProgressDialog(Context activity,String title, String info, DialogInterface.OnCancelListener onCancelListener) {
		   if (_progressDialog != null) {
			   _progressDialog.dismiss();
			   _progressDialog = null;
			}

			_progressDialog = new ProgressDialog(activity);
			_progressDialog.setTitle(title);
			_progressDialog.setMessage(info);
			_progressDialog.setOnCancelListener(onCancelListener);
			_progressDialog.show();
	   }
	  
	  
	   
	   public void showProgressDialog(String title,String info) {
		   this.showProgressDialog(activity, title, info, null);
	   }
	   
	   public void showProgressDialog(Context activity,String title,String info){
		   this.showProgressDialog(activity, title, info, null);
	   }
	   
	   /**
	    * Dismisses the dialog but keeps the reference. The next show call replaces it.
	    */
	   public void cancelProgressDialog(){
		   if (_progressDialog != null) {
			   _progressDialog.dismiss();
			}
	   }
	   
	   protected ProgressDialog _progressDialog = null;
	   protected AlertDialog _errDialog = null;	   
	   
	   private PayInfo payInfo = null;
}
