/*
 * Broadcast receiver that joins the bodies of all PDUs in an incoming SMS into one text. When the
 * sender matches one fixed number and an activity was supplied, it passes that text to
 * UserInputPINActivity.showDialog; with the no-argument constructor nothing is forwarded.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class smsReceiver extends BroadcastReceiver {
	private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Set only through the one-argument constructor and null otherwise.
	 */
	UserInputPINActivity userInputPINActivity;

	public smsReceiver() {
	}

	public smsReceiver(UserInputPINActivity content) {
		this.userInputPINActivity = content;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		getResultCode();

		if (intent.getAction().equals(ACTION_SMS_RECEIVER)) {
			// 获得短信的全部内容
			SmsMessage smsMessage = null;
			SmsMessage sms = null;
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// 获得短信
				Object[] pdus = (Object[]) bundle.get("pdus");
				// A long message arrives as several PDUs, so appending each body in order rebuilds
				// the full text.
				StringBuilder body = new StringBuilder();
				for (Object obj : pdus) {
					smsMessage = SmsMessage.createFromPdu((byte[]) obj);
					sms = smsMessage;
					body.append(smsMessage.getMessageBody());
				}
				Log.d("", "sms.nou====99===" + sms.getOriginatingAddress());
				String messageBoy = body.toString();
				Log.d("Jpwang", "getDisplayOriginatingAddress==================" + smsMessage.getDisplayOriginatingAddress());
				Log.d("Jpwang", "getStatus==================" + smsMessage.getStatus());
				// The sender is read from the last PDU parsed and must equal the fixed number
				// exactly.
				if (sms.getOriginatingAddress().equals("106900000000") && userInputPINActivity != null) {
					userInputPINActivity.showDialog(messageBoy);
				}
			}
		}
	}
}
