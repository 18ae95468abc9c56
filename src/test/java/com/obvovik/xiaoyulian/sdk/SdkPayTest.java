/*
 * Pays orders through KKSDK's pay list with a logged-in SDK account and checks each route.
 * loggedIn() prepares the account and an optional balance recharged by card. pay() hands a fresh
 * order to the SDK and waits until the pay list or a message box is up, after which the tests tap
 * through the dialog and read the result lines SdkExampleActivity records. The order's URL points
 * at a route added before each test, which answers in-process calls and refuses others with 403.
 */
package com.obvovik.xiaoyulian.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;

import com.alipay.sdk.app.PayTask;
import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.KKSDK;
import com.obvivex.openapi2.PayInfo;

import stubserver.StubServer;
import stubserver.StubServer.Reply;

/** An order paid through KKSDK's pay list (balance, Alipay, phone card, net-bar card), and its rules. */
public class SdkPayTest extends SdkCase {
	/**
	 * Static, so order names stay distinct across all tests of the run: order1, order2 and so on.
	 */
	private static int orders;

	@Before
	public void callersOrderService() {
		// the caller's order service: the stand-in's payment reports a paid order to it (in-process only)
		StubServer.route("/example/paid", r -> r.internal ? Reply.ok(true) : Reply.fail(403, "internal only"));
	}

	/** A new account logged in through the SDK's login dialog, with this balance (recharged by a card). */
	private void loggedIn(int balance) throws Exception {
		String name = account();
		KKSDK.defalutSDK().login(ex, ex);
		type("edit_username", name);
		type("edit_password", "pw1234");
		click("btn_login");
		waitHeard(1);
		if (balance > 0)
			assertEquals(2048, deposit(card(balance)).oData.getStatus());
		// Clearing drops the login line, so a test's first heard line is its first payment.
		ex.heard.clear();
	}

	/** The caller's part: an order of its own, paid through the SDK's pay list. */
	private void pay(double amount) throws Exception {
		PayInfo p = new PayInfo();
		p.setProduct("金币礼包");
		p.setOrder("order" + ++orders);
		p.setArgs("coins100");
		p.setUrl("http://sdk.vendor.example/example/paid");
		p.setAmount(amount);
		KKSDK.defalutSDK().pay(ex, p, ex);
		// As && binds tighter than ||, this waits either for a message box or for the SDK dialog
		// showing a filled balance.
		waitFor(() -> message() != null || sdkDialog() != null && sdkDialog().isShowing() && !text("txt_balance").isEmpty());
	}

	@Test
	public void l4PayFromBalanceWhileItLasts() throws Exception {
		loggedIn(10);
		pay(6);
		shotDialog("sdk-paylist");
		assertEquals("10.00元", text("txt_balance"));
		assertEquals("6.00", text("txt_amount"));
		click("btn_paynow");
		waitHeard(1);
		assertTrue(ex.heard.get(0), ex.heard.get(0).matches("pay 200 trade=\\d+ status=2048"));
		// Paying 6 from a balance of 10 leaves 4, less than the next order of 6, so paying from
		// balance is no longer offered.
		pay(6);
		assertEquals("4.00元", text("txt_balance"));
		assertEquals(View.GONE, v("btn_paynow").getVisibility());
	}

	@Test
	public void sessionEndedWhilePayingThenLoggedOut() throws Exception {
		loggedIn(5);
		pay(5);
		assertEquals(View.VISIBLE, v("btn_paynow").getVisibility());
		// The session is ended on the server while the pay list is still open, so the payment
		// comes back as a bare 401 with no trade; after the local logout as well, pay() is
		// answered with a message box.
		assertEquals(200, sdk().logout().status);
		click("btn_paynow");
		waitHeard(1);
		assertEquals("pay 401", ex.heard.get(0));
		waitForMessage("未登录或登录信息已失效！");
		BaseUtil.logout(ex);
		pay(5);
		assertEquals("未登录，不能进行充值&支付！", message());
	}

	@Test
	public void l5AlipayAnswersUnpaid() throws Exception {
		loggedIn(0);
		pay(3);
		click("btn_alipay");
		waitHeard(1);
		// When unpaid, Alipay reports status 1024 with trade status 1.
		assertTrue(ex.heard.get(0), ex.heard.get(0).matches("pay 1024 trade=\\d+ status=1"));
		waitForMessage("支付宝支付未完成");
		PayTask.setPaid(true); // only a test's own call makes the Alipay stand-in pay
		try {
			click("btn_alipay");
			waitHeard(2);
			assertTrue(ex.heard.get(1).startsWith("pay 200"));
		} finally {
			// Reset in finally, so a failure here cannot leave later tests paying through Alipay.
			PayTask.setPaid(false);
		}
	}

	@Test
	public void l6PhoneCardOfTheChosenWorth() throws Exception {
		loggedIn(0);
		pay(30);
		click("btn_chinaunicom");
		assertEquals("手机充值卡(联通)", text("txt_type"));
		click("btn_card30");
		type("edit_cardno", "86001234");
		type("edit_cardpassword", "00000000000000000000");
		shotDialog("sdk-phonecard");
		click("btn_submit");
		waitForMessage("充值卡无效或已被使用");
		// A card of 50 for the chosen worth of 30 is refused; choosing 50 then lets it through,
		// and the next order of 30 shows 20.00 left, the 50 credited less the 30 paid.
		type("edit_cardpassword", card(50));
		click("btn_submit");
		waitForMessage("充值卡面额不符");
		click("btn_card50");
		click("btn_submit");
		waitHeard(1);
		assertTrue(ex.heard.get(0), ex.heard.get(0).matches("pay 200 trade=\\d+ status=2048"));
		pay(30);
		assertEquals("20.00元", text("txt_balance"));
	}

	@Test
	public void l7NetBarCard() throws Exception {
		loggedIn(0);
		pay(20);
		click("btn_mobilenetbar");
		shotDialog("sdk-netbarcard");
		type("edit_cardpassword", "1234");
		click("btn_submit");
		// A four-digit password is refused for its form and a well-formed unknown one as invalid;
		// a card made for 20 then pays the order of 20.
		waitForMessage("请正确输入20位数字充值卡密码！");
		type("edit_cardpassword", "12345678901234567890");
		click("btn_submit");
		waitForMessage("充值卡无效或已被使用");
		type("edit_cardpassword", card(20));
		click("btn_submit");
		waitHeard(1);
		assertTrue(ex.heard.get(0), ex.heard.get(0).matches("pay 200 trade=\\d+ status=2048"));
	}
}
