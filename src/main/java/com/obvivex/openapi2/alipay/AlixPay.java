package com.obvivex.openapi2.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.obvivex.openapi2.AlipayTrade;
import com.obvivex.openapi2.KKSDK;
import com.obvivex.openapi2.Trade;

/**
 * Pays an AlipayTrade with the Alipay client. Result status 9000 (paid) closes the SDK dialog and
 * reports paymentCallBack(200, trade); any other result leaves the dialog open with a message and reports
 * paymentCallBack(1024 (cancelled), trade).
 */
public class AlixPay {
	private Activity activity;
	private KKSDK sdk;
	private AlipayTrade trade;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AlixPay(Activity activity, KKSDK sdk, AlipayTrade trade) {
		this.activity = activity;
		this.sdk = sdk;
		this.trade = trade;
	}

	/**
	 * The Alipay call blocks, so it runs on a worker thread; the result is handled on the main
	 * thread.
	 */
	public void pay() {
		final String orderInfo = trade.getArgs() + "&sign=\"" + trade.getSignature() + "\"&sign_type=\"RSA\"";
		final PayTask task = new PayTask(activity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = task.pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onResult(result);
					}
				});
			}
		}).start();
	}

	private void onResult(String result) {
		// close() drops a result that arrives afterwards.
		if (sdk == null) {
			return;
		}
		if (result != null && result.contains("resultStatus={9000}")) {
			sdk.close();
			sdk.getCallBackListener().paymentCallBack(200, trade);
		} else {
			sdk.showErrMessage(null, "支付宝支付未完成");
			sdk.getCallBackListener().paymentCallBack(Trade.TradeStatus.TradeStatus_Canceled, trade);
		}
	}

	public void close() {
		activity = null;
		sdk = null;
		trade = null;
	}
}
