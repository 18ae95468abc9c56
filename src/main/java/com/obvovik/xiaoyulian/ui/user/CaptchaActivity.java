/*
 * Shows a static help page with a title and a back button. The page sends no requests, so its
 * message handler is empty.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;

/**
 * 收不到验证码时的帮助页: 说明常见原因与办法, 返回后可在验证码页重新获取(会交替使用语音与短信)
 */
public class CaptchaActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_captcha);
		getTopBarHandler().setMidTitle(getString(R.string.title_activity_captcha));
		// Back only finishes this page, returning to whichever screen opened it.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void receiveMessage(Message msg) {
	}
}
