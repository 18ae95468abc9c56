/*
 * Collects a room number, a phone number and an opinion text and posts them as feedback. onCreate
 * binds the inputs and the submit button, and shows the "qqgroup" extra from the launching intent
 * when one is present. onClick checks the fields in a fixed order and stops at the first problem
 * with a message; only when all pass does it show a progress dialog and send through
 * AppServerManagerRequest tagged MESSAGE_FEEDBACK. receiveMessage closes the dialog and, on status
 * 200, clears the opinion box and shows a dialog, otherwise a short message.
 */
package com.obvovik.xiaoyulian.ui.user.about;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResult;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.AppServerManagerRequest;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView qq_group = null;
	private EditText edit_bedroom = null;
	private EditText edit_phone = null;
	private EditText edit_opinion = null;
	private Button bt_sure = null;

	// 反馈回调
	private final int MESSAGE_FEEDBACK = 1011;
	private final String tag = FeedbackActivity.class.getSimpleName();

	private AppServerManagerRequest appManagerRequest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);

		getTopBarHandler();
		this.getTopBarHandler().setMidTitle("意见反馈");
		this.getTopBarHandler().setRighttButtonHidden();
		bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);

		qq_group = (TextView) findViewById(R.id.qq_group);
		Intent intent = this.getIntent();
		// When the extra is absent the label keeps its layout text.
		if (intent.getStringExtra("qqgroup") != null) {
			qq_group.setText("\u53cd\u9988qq\u7fa4: " + intent.getStringExtra("qqgroup"));
		}
		edit_bedroom = (EditText) findViewById(R.id.edit_bedroom);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_opinion = (EditText) findViewById(R.id.edit_opinion);

	}

	/**
	 * Creates the request helper only on the first send, so repeated submits reuse one instance.
	 */
	private void initReqeust() {
		if (appManagerRequest == null) {
			appManagerRequest = new AppServerManagerRequest(this);
		}
	}

	@Override
	protected void receiveMessage(Message msg) {
		if (msg.what == MESSAGE_FEEDBACK) {
			// The progress dialog is closed for every feedback reply, success or not, so it cannot
			// stay open after a response arrives.
			this.cancelProgressDialog();
			JsonResult json = (JsonResult) msg.obj;
			if (json != null && json.status == 200) {
				// Only the opinion is cleared; the room and phone fields stay filled for a further
				// submission.
				this.edit_opinion.setText("");
				showDialogforMessage(this, true, json.status, "\u53d1\u9001\u6210\u529f\n\u611f\u8c22\u60a8\u7684\u5efa\u8bae");
			} else {
				this.showMessage("\u53d1\u9001\u5931\u8d25!");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_sure) {
			String bedroom = this.edit_bedroom.getText().toString();
			// trim makes whitespace-only input count as empty. Checks run room, phone, opinion,
			// then phone format, so an empty opinion is reported before a malformed phone number.
			if (bedroom == null || bedroom.trim().length() <= 0) {
				this.showMessage("\u4eb2\uff0c\u8bf7\u8f93\u5165\u5bdd\u5ba4\u53f7!");
			} else {
				String phone = this.edit_phone.getText().toString();
				if (phone == null || phone.trim().length() <= 0) {
					this.showMessage("\u4eb2\uff0c\u8bf7\u8f93\u5165\u60a8\u7684\u624b\u673a\u53f7!");
				} else {
					String content = this.edit_opinion.getText().toString();
					if (content == null || content.trim().length() <= 0) {
						this.showMessage("\u4eb2\uff0c\u8bf7\u8f93\u5165\u60a8\u7684\u610f\u89c1\u5185\u5bb9!");

					} else if (!isMobileNO(phone)) {
						this.showMessage("\u8bf7\u6b63\u786e\u8f93\u5165\u624b\u673a\u53f7\uff01");
					} else {
						// Must precede the feedback call, since appManagerRequest starts as null.
						initReqeust();
						showProgressDialog("",  "");
						String url = "http://feedback.example/api2/client/feedback";

						appManagerRequest.feedback(MESSAGE_FEEDBACK, url, bedroom, content, phone);
					}
				}
			}

		}

	}
	
	
}
