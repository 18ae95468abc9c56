/*
 * Runs the card payment screen. switchTo inflates the layout and wires the back and submit
 * buttons. onClick checks the card password and calls PaymentManager.pay on a new thread, and
 * recMessage reports the outcome on the handler's thread. The payer's id, sid and session come
 * from values a login stored in Setting. The order details come from the PayInfo given to
 * setPayInfo, which must be set before submit is pressed.
 */
package com.obvivex.openapi2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.obvivex.openapi2.alipay.Base64;

import java.io.UnsupportedEncodingException;

class MobileNetBarCardPayHelper implements View.OnClickListener,
		DialogInterface.OnKeyListener {
	protected final int MESSAGE_ObvivexCard = 110;

	private KKSDK sdk = null;
	/**
	 * Read by the worker thread when submit is pressed, so setPayInfo must run first.
	 */
	private PayInfo payInfo = null;

	private Setting setting = null;

	public MobileNetBarCardPayHelper(KKSDK sdk) {
		this.sdk = sdk;
	}

	public void setPayInfo(PayInfo payInfo) {
		this.payInfo = payInfo;
	}

	private EditText edit_cardpassword = null;
	private View btn_submit = null;

	public void switchTo(final Activity activity, final Dialog dialog,
			final IIObvivexCallBackListener callBackListener) {
		if (setting == null) {
			setting = new Setting(activity);
		}
		dialog.setContentView(ResourceUtil.getLayoutId(activity,
				"com_obvivex_openapi_mobilenetbarcard"));

		View btn_navbar_back = dialog.findViewById(ResourceUtil.getId(activity,
				"btn_navbar_back"));
		btn_navbar_back.setOnClickListener(this);
		edit_cardpassword = (EditText) dialog.findViewById(ResourceUtil.getId(
				activity, "edit_cardpassword"));
		View btn_submit = dialog.findViewById(ResourceUtil.getId(activity,
				"btn_submit"));
		btn_submit.setOnClickListener(this);
		// Replaces any key listener left by the previous screen so the back key returns to the
		// payment list.
		dialog.setOnKeyListener(null);
		dialog.setOnKeyListener(this);
		dialog.setCancelable(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == ResourceUtil.getId(v.getContext(), "btn_navbar_back")) {
			sdk.switchToPayList();
		} else if (viewId == ResourceUtil.getId(v.getContext(), "btn_submit")) {
			final String cardpassword = edit_cardpassword.getText().toString();
			// Any input whose length is not exactly 20 characters is rejected before a thread
			// starts.
			if (cardpassword.length() != 20) {
				sdk.showErrMessage(null, "请正确输入20位数字充值卡密码！");
			} else {
				sdk.showProgressDialog(null, "正在支付...");
				final PaymentManager pm = new PaymentManager(v.getContext());
				pm.init(sdk.getSDKConfig());
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The card password is sent as "key=" plus the password, Base64-encoded
						// from its UTF-8 bytes; if that encoding is unsupported, the unencoded
						// string is sent instead.
						String key = "key=" + cardpassword;
						try {
							key = Base64.encode(key.getBytes("utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						JsonResultFinal<Trade> jrf = pm.pay(setting.getUserId(),
								setting.getSid(), setting.getUserSession(),
								payInfo.getProduct(), payInfo.getOrder(),
								payInfo.getArgs(), payInfo.getUrl(),
								payInfo.getAmount(), 2, key);
						Message msg = _handler.obtainMessage();
						msg.what = MESSAGE_ObvivexCard;
						msg.obj = jrf;
						_handler.sendMessage(msg);
					}
				}).start();
			}
		}
	}

	protected Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			recMessage(msg);
		}
	};

	protected void recMessage(Message msg) {
		sdk.cancelProgressDialog();
		if (msg.what == MESSAGE_ObvivexCard) {
			@SuppressWarnings("unchecked")
			JsonResultFinal<Trade> jrf = (JsonResultFinal<Trade>) msg.obj;
			// Status 200 closes the SDK and hands the Trade to the listener. 401 closes it, tells
			// the user the login is missing or expired, and reports 401 with no trade. Other
			// outcomes keep the screen open with an error so the card can be retried.
			if (jrf != null && jrf.status == 200) {
				sdk.close();
				sdk.getCallBackListener().paymentCallBack(200, jrf.oData);
			} else if (jrf != null && jrf.status == 401) {
				sdk.close();
				sdk.showErrMessage(null, "未登录或登录信息已失效！");
				sdk.getCallBackListener().paymentCallBack(401, null);
			} else {
				if (jrf != null) {
					sdk.showErrMessage(null, jrf.message);
				} else {
					sdk.showErrMessage(null, "支付失败，未知错误，请稍后再试");
				}
			}
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Acting only on ACTION_DOWN keeps one back press from switching twice. Returning
			// false leaves the event unconsumed, and since the dialog is not cancelable, the
			// default back handling does not close it.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				sdk.switchToPayList();
				Log.d("", "mobilecard keyCode=" + keyCode);
			}
		}
		return false;
	}
}
