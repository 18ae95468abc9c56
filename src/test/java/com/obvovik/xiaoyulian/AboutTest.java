/*
 * Robolectric tests that drive the about, feedback and customer support screens from the main tab.
 * They use helpers statically imported from UserHubTest and inherited from AppTest. Each test
 * clicks first and then calls next to take the screen that click started. Results are checked
 * against on-screen text, toasts and the feedback report list read back through stub.
 */
package com.obvovik.xiaoyulian;

import static com.obvovik.xiaoyulian.UserHubTest.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.user.about.AboutActivity;
import com.obvovik.xiaoyulian.ui.user.about.CustomerSupportActivity;
import com.obvovik.xiaoyulian.ui.user.about.FeedbackActivity;
import com.obvovik.xiaoyulian.ui.user.packages.PackageRechargeActivity;

/** Feedback and customer support, from the user tab's "about" screen. */
public class AboutTest extends AppTest {

	/** The about screen, opened from the user tab. */
	static AboutActivity about() throws Exception {
		// The click on the about item is what starts the screen that next then returns.
		hub(main()).findViewById(R.id.aboutItem).performClick();
		return next(AboutActivity.class);
	}

	/**
	 * Expects a FeedbackActivity to have just been started, then fills the room, phone and opinion
	 * fields.
	 */
	static FeedbackActivity feedback(String room, String phone, String opinion) {
		FeedbackActivity f = next(FeedbackActivity.class);
		((EditText) f.findViewById(R.id.edit_bedroom)).setText(room);
		((EditText) f.findViewById(R.id.edit_phone)).setText(phone);
		((EditText) f.findViewById(R.id.edit_opinion)).setText(opinion);
		return f;
	}

	@Test
	public void feedbackIsSentAndKept() throws Exception {
		AboutActivity about = about();
		shot(about, "about");
		about.findViewById(R.id.feedback).performClick();
		// nanoTime makes the opinion unique, so the newest kept report can be tied to this run.
		String opinion = "信号弱 " + System.nanoTime();
		FeedbackActivity f = feedback("3-201", "13812345678", opinion);
		shot(f, "about-feedback");
		f.findViewById(R.id.bt_sure).performClick();
		waitFor(() -> shown().contains("发送成功"));
		// After sending, the opinion field is cleared while the room number stays filled in.
		assertEquals("", text(f, R.id.edit_opinion));
		assertEquals("3-201", text(f, R.id.edit_bedroom));
		org.json.JSONArray kept = new org.json.JSONObject(stub("/stub/reports?kind=feedback")).getJSONArray("data");
		org.json.JSONObject last = kept.getJSONObject(kept.length() - 1);
		// The newest report is the last element of data; joining content, bedroom and phone with
		// bars checks all three in one comparison.
		assertEquals(opinion + "|3-201|13812345678", last.get("content") + "|" + last.get("bedroom") + "|" + last.get("phone"));
	}

	/** Each empty field, then a wrong phone number, is refused before anything is sent (each on a new form). */
	@Test
	public void feedbackRefusedForEachEmptyFieldOrWrongPhone() throws Exception {
		AboutActivity about = about();
		String before = stub("/stub/reports?kind=feedback");
		// Each row holds room, phone, opinion and the expected toast. A single space counts as
		// empty, and "1234" is refused as a phone number.
		String[][] cases = { { " ", "13812345678", "网速慢", "亲，请输入寝室号!" }, { "5-101", " ", "网速慢", "亲，请输入您的手机号!" },
				{ "5-101", "13812345678", " ", "亲，请输入您的意见内容!" }, { "5-101", "1234", "网速慢", "请正确输入手机号！" } };
		for (String[] c : cases) {
			about.findViewById(R.id.feedback).performClick();
			FeedbackActivity f = feedback(c[0], c[1], c[2]);
			f.findViewById(R.id.bt_sure).performClick();
			assertEquals(c[3], toast());
			// Only the empty-room case is saved as a screenshot.
			if (c[0].equals(" "))
				shot(f, "about-feedback-refused");
			// Finishing each form makes the next click open a fresh FeedbackActivity.
			f.finish();
		}
		// An unchanged report list shows that no refused form was sent.
		assertEquals(before, stub("/stub/reports?kind=feedback"));
	}

	@Test
	public void supportShowsTheNodeFromAboutAndRecharge() throws Exception {
		String name = account("cs" + System.nanoTime(), PW, "");
		ActivityController<MainTabActivity> c = main();
		// Waits until a proxy node has been stored before opening support.
		waitFor(() -> setting().getProxyNode() != null);
		hub(c).findViewById(R.id.aboutItem).performClick();
		next(AboutActivity.class).findViewById(R.id.support).performClick();
		CustomerSupportActivity s = next(CustomerSupportActivity.class);
		// The node name arrives asynchronously, so the test waits for it and then checks the other
		// fields at once.
		waitFor(() -> text(s, R.id.internet_name).equals("网点名称:小鱼联测试网点"));
		assertEquals("网点编号:xy-node-1", text(s, R.id.internet_id));
		assertEquals("客服QQ:10000", text(s, R.id.qq));
		assertEquals("客服QQ群:10000", text(s, R.id.qqgroup));
		assertEquals("客服电话:000-0000000", text(s, R.id.telephone));
		assertEquals("购买地点:stand-in network", text(s, R.id.buy_address));
		assertEquals("购买联系电话:000-0000000", text(s, R.id.buy_phone));
		shot(s, "about-support");

		// The account made at the start is logged in before the recharge item is used.
		login(c, hub(c).findViewById(R.id.rechargeItem), name);
		hub(c).findViewById(R.id.rechargeItem).performClick();
		next(PackageRechargeActivity.class).findViewById(R.id.buytext).performClick();
		CustomerSupportActivity s2 = next(CustomerSupportActivity.class);
		// Reaching support through recharge shows the same QQ number as reaching it through about.
		waitFor(() -> text(s2, R.id.qq).equals("客服QQ:10000"));
	}
}
