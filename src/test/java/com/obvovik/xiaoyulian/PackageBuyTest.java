/*
 * Buys membership packages through the user hub. subscribeAs logs in a fresh account, sets its
 * balance through a stub and refreshes the hub. subscribe walks from the hub through the package
 * list and the order to the payment screen, and pay presses the balance button, with or without a
 * card. The tests read the dialogs, check which of the three screens close, and check the balance
 * the hub shows after a pause and resume.
 */
package com.obvovik.xiaoyulian;

import static com.obvovik.xiaoyulian.UserHubTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.user.PersonMainActivityNew;
import com.obvovik.xiaoyulian.ui.user.packages.OrderActivity;
import com.obvovik.xiaoyulian.ui.user.packages.PackageBuyActivity;
import com.obvovik.xiaoyulian.ui.user.packages.SubscribeActivity;

/** Buy a membership service with the balance, or with a prepaid card when the balance is short. */
public class PackageBuyTest extends AppTest {

	/** Hub → packages → the item called name → its order → the payment screen: {buy, order, subscribe}. */
	static Activity[] subscribe(PersonMainActivityNew hub, String name) throws Exception {
		hub.findViewById(R.id.packageItem).performClick();
		PackageBuyActivity buy = next(PackageBuyActivity.class);
		ListView list = (ListView) buy.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() > 1);
		shot(buy, "user-buy");
		// The search starts at index 1, past the adapter's first item; a name that is not listed
		// runs past the end and fails inside getItem.
		int i = 1;
		while (!name.equals(ReflectionHelpers.callInstanceMethod(list.getAdapter().getItem(i), "getName")))
			i++;
		list.performItemClick(null, i, i);
		OrderActivity order = next(OrderActivity.class);
		waitFor(() -> order.findViewById(R.id.ll_orderok).getVisibility() == View.VISIBLE);
		shot(order, "user-order");
		tap(order.findViewById(R.id.obtn_orderok));
		return new Activity[] { buy, order, next(SubscribeActivity.class) };
	}

	/** Logs in as a new account that holds yuan, then opens the payment screen of item name. */
	static Activity[] subscribeAs(ActivityController<MainTabActivity> c, int yuan, String name) throws Exception {
		// The account name includes System.nanoTime, so each run gets a new, empty account.
		login(c, hub(c).findViewById(R.id.packageItem), account("buy" + System.nanoTime(), PW, ""));
		waitFor(() -> text(hub(c), R.id.rechargetext).equals("￥0.00"));
		stub("/stub/balance?uid=" + uid() + "&amount=" + yuan);
		// Pausing and resuming the tab makes the hub fetch the balance again; for yuan 10 it must
		// show ￥10.00.
		c.pause().resume();
		waitFor(() -> text(hub(c), R.id.rechargetext).equals("￥" + yuan + ".00"));
		return subscribe(hub(c), name);
	}

	static void pay(Activity s, String card) throws Exception {
		if (card != null)
			((EditText) s.findViewById(R.id.edit_card)).setText(card);
		s.findViewById(R.id.btn_balancepackage).performClick();
	}

	/** A new account logs in and buys 初级会员 with its balance. */
	static void member(ActivityController<MainTabActivity> c) throws Exception {
		// 10 yuan is exactly the price of 初级会员, so the purchase needs no card.
		pay(subscribeAs(c, 10, "初级会员")[2], null);
		waitFor(() -> shown().contains("购买成功"));
		dialog().findViewById(R.id.btn_payment_success).performClick();
	}

	@Test
	public void shortBalancePaysByCardAndMembershipShows() throws Exception {
		ActivityController<MainTabActivity> c = main();
		Activity[] a = subscribeAs(c, 0, "初级会员");
		Activity s = a[2];
		assertEquals("您的余额不足", text(s, R.id.stxt_balance_lack));
		shot(s, "user-subscribe");
		((EditText) s.findViewById(R.id.edit_card)).setText("1");
		((EditText) s.findViewById(R.id.edit_card)).setText("");
		assertEquals(View.VISIBLE, s.findViewById(R.id.operate).getVisibility()); // the scan icon is back
		// Twenty digits from nanoTime make a number no card has, so it is refused.
		pay(s, String.format("%020d", System.nanoTime()));
		waitFor(() -> shown().contains("充值卡无效或已被使用[404]"));
		pay(s, card(5));
		// 5 recharged onto a zero balance is still below the 10.00 price, so the dialog reports
		// the shortfall and nothing is bought.
		waitFor(() -> shown().contains("您成功充值: 5.0元\n当前余额为: 5.0元\n无法购买10.00元"));
		pay(s, card(5)); // a balance equal to the price buys
		waitFor(() -> shown().contains("购买成功！您的当前余额为: 0.00"));
		shot(s, "user-subscribe-bought");
		dialog().findViewById(R.id.btn_payment_success).performClick();
		// Success closes the package list, the order screen and the payment screen.
		for (Activity x : a)
			assertTrue(x.isFinishing());
		c.pause().resume();
		PersonMainActivityNew hub = hub(c);
		// the membership and the balance arrive by two requests
		waitFor(() -> hub.findViewById(R.id.menberitem).getVisibility() == View.VISIBLE
				&& "￥0.00".equals(text(hub, R.id.rechargetext)));
		assertEquals("初级会员", text(hub, R.id.menber));
		shot(c.get(), "user-hub-member");
	}

	@Test
	public void balancePurchaseAndFailedRepeatAnnouncesNothing() throws Exception {
		ActivityController<MainTabActivity> c = main();
		Activity[] a = subscribeAs(c, 50, "中级会员");
		Activity s = a[2];
		// 50 yuan covers the price, so the screen offers to pay from the balance.
		waitFor(() -> text(s, R.id.stxt_balance_lack).startsWith("使用余额购买"));
		pay(s, null);
		// 30.00 left out of 50 shows that 中级会员 costs 20.
		waitFor(() -> shown().contains("购买成功！您的当前余额为: 30.00"));
		dialog().findViewById(R.id.cancel).performClick();
		// the same order again: the billing service refuses it and the money comes back
		pay(s, null);
		waitFor(() -> shown().contains("购买失败:支付失败"));
		dialog().findViewById(R.id.btn_payment_success).performClick();
		assertTrue(s.isFinishing());
		// Failure closes only the payment screen; the package list and the order stay open.
		assertFalse(a[0].isFinishing() || a[1].isFinishing());
		c.pause().resume();
		// The hub still shows 30, so the refused repeat kept nothing.
		waitFor(() -> text(hub(c), R.id.rechargetext).equals("￥30.00"));
	}

	@Test
	public void moneyAddedSinceTheHubLastLookedBuysFromTheBalance() throws Exception {
		ActivityController<MainTabActivity> c = main();
		login(c, hub(c).findViewById(R.id.packageItem), account("buy" + System.nanoTime(), PW, ""));
		waitFor(() -> text(hub(c), R.id.rechargetext).equals("￥0.00"));
		// The balance changes after the hub last read it and no resume follows; the payment screen
		// still sees 50, so it fetches the balance itself.
		stub("/stub/balance?uid=" + uid() + "&amount=50");
		Activity s = subscribe(hub(c), "中级会员")[2];
		waitFor(() -> text(s, R.id.stxt_balance_lack).startsWith("使用余额购买"));
		pay(s, null);
		waitFor(() -> shown().contains("购买成功！您的当前余额为: 30.00"));
	}
}
