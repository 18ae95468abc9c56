package com.obvovik.xiaoyulian.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovik.util.ScreenUtility;
import com.obvovik.xiaoyulian.base.BaseActivity;

/**
 * 收不到验证码时的帮助页: 说明常见原因与办法, 返回后可在验证码页重新获取(会交替使用语音与短信)
 */
public class CaptchaActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = ScreenUtility.dip2px(this, 20);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(this);
		title.setText("收不到验证码？");
		title.setTextSize(18);
		title.setTextColor(Color.parseColor("#444444"));
		layout.addView(title);

		TextView content = new TextView(this);
		content.setText("1. 请确认手机号码填写正确，且手机信号良好；\n"
				+ "2. 验证码短信可能被安全软件拦截，请查看拦截记录；\n"
				+ "3. 运营商网络繁忙时短信会有延迟，请稍候；\n"
				+ "4. 返回上一页点击“重新获取”，验证码将通过语音电话或短信再次发送。");
		content.setTextColor(Color.parseColor("#666666"));
		content.setLineSpacing(0, 1.5f);
		content.setPadding(0, pad, 0, pad);
		layout.addView(content);

		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);
	}

	@Override
	protected void receiveMessage(Message msg) {
	}
}
