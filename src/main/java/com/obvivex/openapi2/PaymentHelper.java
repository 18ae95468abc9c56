/*
 * Runs the payment-method dialog and routes the user's choice to a payment path. switchTo checks
 * login and payInfo, builds the dialog, wires its buttons and back key to this object, and starts
 * a background fetch of the account balance. Each network call runs on a new thread through
 * PaymentManager and posts its JsonResultFinal to _handler, and recMessage then updates views,
 * starts an AlixPay or closes the sdk according to msg.what and the status. setPayInfo must be
 * called before switchTo, and close releases every reference when the flow ends.
 */
package com.obvivex.openapi2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obvivex.openapi2.alipay.AlixPay;

class PaymentHelper implements View.OnClickListener,
		DialogInterface.OnKeyListener {
	/**
	 * Values for msg.what that tell recMessage which background request produced a result.
	 */
	protected final int MESSAGE_GetMy = 110;
	protected final int MESSAGE_ObvivexDeposit = 120;
	protected final int MESSAGE_Alipay = 130;

	private KKSDK sdk = null;
	private PayInfo payInfo = null;
	private Setting setting = null;
	private TextView txt_amount = null;
	private TextView txt_productname = null;
	private TextView txt_username = null;
	private TextView txt_balance = null;
	private View btn_paynow = null;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this helper.
	 * recMessage therefore runs there, which is why the worker threads post results here instead
	 * of touching views themselves.
	 */
	protected Handler _handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			recMessage(msg);
		};
	};
	/**
	 * Holds the trade from the first successful btn_alipay request, so later taps reopen AlixPay
	 * without asking the server again.
	 */
	private AlipayTrade alipayTrade = null;
	private AlixPay alixPay = null;
	private Activity activity = null;

	public PaymentHelper(KKSDK sdk) {
		this.sdk = sdk;
	}

	public void setPayInfo(PayInfo payInfo) {
		this.payInfo = payInfo;
	}

	public void switchTo(Activity activity, Dialog dialog,
			IIObvivexCallBackListener callBackListener) {
		this.activity = activity;
		if (setting == null)
			setting = new Setting(activity);
		// Login is checked before payInfo. Either failure closes the sdk and shows an error
		// without building the dialog.
		if (!setting.checkLoginedValidate()) {
			sdk.close();
			sdk.showErrMessage(null, "未登录，不能进行充值&支付！");
		} else if (payInfo == null) {
			sdk.close();
			sdk.showErrMessage(null, "充值&支付参数无效！");
		} else {
			dialog.setContentView(ResourceUtil.getLayoutId(activity, "com_obvivex_openapi_paylist"));

			View btn_chinamobile = dialog.findViewById(ResourceUtil.getId(
					activity, "btn_chinamobile"));
			View btn_chinaunicom = dialog.findViewById(ResourceUtil.getId(
					activity, "btn_chinaunicom"));
			View btn_chinatelecom = dialog.findViewById(ResourceUtil.getId(
					activity, "btn_chinatelecom"));
			View btn_alipay = dialog.findViewById(ResourceUtil.getId(activity,
					"btn_alipay"));
			View btn_mobilenetbar = dialog.findViewById(ResourceUtil.getId(
					activity, "btn_mobilenetbar"));

			txt_amount = (TextView) dialog.findViewById(ResourceUtil.getId(
					activity, "txt_amount"));
			txt_productname = (TextView) dialog.findViewById(ResourceUtil.getId(
					activity, "txt_productname"));
			txt_username = (TextView) dialog.findViewById(ResourceUtil.getId(
					activity, "txt_username"));
			txt_balance = (TextView) dialog.findViewById(ResourceUtil.getId(
					activity, "txt_balance"));
			btn_paynow = dialog.findViewById(ResourceUtil.getId(activity,
					"btn_paynow"));
			View btn_navbar_back = dialog.findViewById(ResourceUtil.getId(
					activity, "btn_navbar_back"));
			btn_navbar_back.setOnClickListener(this);

			// Uses the default locale, so the decimal separator follows the device. For example,
			// 12.5 shows as "12.50" in a '.' locale.
			txt_amount.setText(String.format("%.2f", payInfo.getAmount()));
			txt_productname.setText(payInfo.getProduct());
			txt_username.setText(setting.getAccount());

			btn_chinamobile.setOnClickListener(this);
			btn_chinaunicom.setOnClickListener(this);
			btn_chinatelecom.setOnClickListener(this);
			btn_alipay.setOnClickListener(this);
			btn_mobilenetbar.setOnClickListener(this);
			btn_paynow.setOnClickListener(this);
			// The dialog is not cancelable, so the back key reaches onKey, which closes the whole
			// sdk.
			dialog.setOnKeyListener(this);
			dialog.setCancelable(false);

			if (!dialog.isShowing())
				dialog.show();

			// btn_paynow is made visible only by recMessage, once the fetched balance covers the
			// amount.
			final PaymentManager pm = new PaymentManager(activity);
			pm.init(sdk.getSDKConfig());
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs off the UI thread and reads the setting fields from there. The result
					// goes back through _handler.
					JsonResultFinal<UserDeposit> jrf = pm.getMy(
							setting.getUserId(), setting.getSid(),
							setting.getUserSession());
					Message msg = _handler.obtainMessage();
					msg.what = MESSAGE_GetMy;
					msg.obj = jrf;
					_handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// Ids are resolved by name through ResourceUtil on every click rather than compared
		// against constants.
		if (viewID == ResourceUtil.getId(v.getContext(), "btn_navbar_back")) {
			sdk.close();

		} else if (viewID == ResourceUtil.getId(v.getContext(), "btn_mobilenetbar")) {
			sdk.switchToMobileNetBarCardPay();

		} else if (viewID == ResourceUtil.getId(v.getContext(), "btn_chinamobile")) {
			// The carrier code passed to switchToPhoneCardPay is 1, 2 or 3, one per carrier
			// button.
			sdk.switchToPhoneCardPay(1);

		} else if (viewID == ResourceUtil.getId(v.getContext(), "btn_chinaunicom")) {
			sdk.switchToPhoneCardPay(2);

		} else if (viewID == ResourceUtil.getId(v.getContext(), "btn_chinatelecom")) {
			sdk.switchToPhoneCardPay(3);

		} else if (viewID == ResourceUtil.getId(v.getContext(), "btn_alipay")) {
			// A cached trade skips both the progress dialog and the network call.
			if (alipayTrade != null)
				aliPay(alipayTrade);
			else {
				// The progress dialog is cancelled by recMessage, which calls cancelProgressDialog
				// first for every message.
				sdk.showProgressDialog(null, "正在请求支付参数...");
				final PaymentManager pm = new PaymentManager(v.getContext());
				pm.init(sdk.getSDKConfig());
				new Thread(new Runnable() {

					@Override
					public void run() {
						JsonResultFinal<Trade> jrf = pm.pay(
								setting.getUserId(), setting.getSid(),
								setting.getUserSession(), payInfo.getProduct(),
								payInfo.getOrder(), payInfo.getArgs(),
								payInfo.getUrl(), payInfo.getAmount(),
								PaymentManager.TransferWay.TransferWay_Alipay,
								"");
						Message msg = _handler.obtainMessage();
						msg.what = MESSAGE_Alipay;
						msg.obj = jrf;
						_handler.sendMessage(msg);
					}
				}).start();
			}
		} else if (viewID == ResourceUtil.getId(v.getContext(), "btn_paynow")) {
			sdk.showProgressDialog(null, "正在支付...");
			final PaymentManager pm = new PaymentManager(v.getContext());
			pm.init(sdk.getSDKConfig());
			new Thread(new Runnable() {

				@Override
				public void run() {
					JsonResultFinal<Trade> jrf = pm.pay(setting.getUserId(),
							setting.getSid(), setting.getUserSession(),
							payInfo.getProduct(), payInfo.getOrder(),
							payInfo.getArgs(), payInfo.getUrl(),
							payInfo.getAmount(),
							PaymentManager.TransferWay.TransferWay_ObvivexDeposit,
							"");
					Message msg = _handler.obtainMessage();
					msg.what = MESSAGE_ObvivexDeposit;
					msg.obj = jrf;
					_handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@SuppressWarnings("unchecked")
	protected void recMessage(Message msg) {
		// Runs for MESSAGE_GetMy too, even though that request opens no progress dialog.
		sdk.cancelProgressDialog();
		if (msg.what == MESSAGE_GetMy) {
			JsonResultFinal<UserDeposit> jrf = (JsonResultFinal<UserDeposit>) msg.obj;
			// Only a 200 with data updates the balance. Failures other than 401 leave the dialog
			// as it is and show nothing.
			if (jrf != null && jrf.status == 200 && jrf.oData != null) {
				txt_balance.setText(String.format("%.2f元", jrf.oData
						.getBalance()));
				// Equality is enough: a balance of 9.99 with an amount of 9.99 shows btn_paynow,
				// but 9.98 does not.
				if (payInfo != null
						&& jrf.oData.getBalance() >= payInfo.getAmount())
					btn_paynow.setVisibility(View.VISIBLE);
			} else if (jrf != null && jrf.status == 401) {
				sdk.close();
				sdk.showErrMessage(null, "未登录或登录信息已失效！");
			}
		} else if (msg.what == MESSAGE_ObvivexDeposit) {
			JsonResultFinal<Trade> jrf = (JsonResultFinal<Trade>) msg.obj;
			// On success the sdk is closed first, then the listener receives 200 and the Trade.
			if (jrf != null && jrf.status == 200) {
				sdk.close();
				sdk.getCallBackListener().paymentCallBack(200, jrf.oData);
			} else if (jrf != null && jrf.status == 401) {
				sdk.close();
				sdk.showErrMessage(null, "未登录或登录信息已失效！");
				sdk.getCallBackListener().paymentCallBack(401, null);
			} else {
				// On other failures the dialog stays open so the user can retry or pick another
				// method. The server message is shown, or a fixed text when jrf is null.
				if (jrf != null)
					sdk.showErrMessage(null, jrf.message);
				else
					sdk.showErrMessage(null, "支付失败，未知错误，请稍后再试");

			}
		} else if (msg.what == MESSAGE_Alipay) {
			JsonResultFinal<Trade> jrf = (JsonResultFinal<Trade>) msg.obj;
			if (jrf != null && jrf.status == 200) {
				// The cast holds because pay parses TransferWay_Alipay responses into AlipayTrade.
				alipayTrade = (AlipayTrade) jrf.oData;
				aliPay((AlipayTrade) jrf.oData);
			} else if (jrf != null && jrf.status == 401) {
				sdk.close();
				sdk.showErrMessage(null, "未登录或登录信息已失效！");
				sdk.getCallBackListener().paymentCallBack(401, null);
			} else {
				if (jrf != null)
					sdk.showErrMessage(null, jrf.message);
				else
					sdk.showErrMessage(null, "获取支付信息出错，未知错误，请稍后再试");
			}
		}
	}

	private void aliPay(AlipayTrade trade) {
		// Any earlier AlixPay is closed first, so at most one is alive at a time.
		if (alixPay != null) {
			alixPay.close();
			alixPay = null;
		}
		alixPay = new AlixPay(activity, sdk, trade);
		alixPay.pay();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean processed = false;
		// Only ACTION_DOWN is consumed. The matching ACTION_UP returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			sdk.close();
			processed = true;
		}
		return processed;
	}

	/**
	 * Closes any AlixPay and drops every reference to the activity, views and sdk. The helper
	 * cannot be reused afterwards, since sdk and _handler are null.
	 */
	public void close() {
		if (alixPay != null) {
			alixPay.close();
			alixPay = null;
		}
		sdk = null;
		payInfo = null;
		setting = null;
		alipayTrade = null;
		_handler = null;
		txt_amount = null;
		txt_productname = null;
		txt_username = null;
		txt_balance = null;
		btn_paynow = null;
		activity = null;
	}
}
