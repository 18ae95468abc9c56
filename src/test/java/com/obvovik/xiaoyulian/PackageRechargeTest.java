package com.obvovik.xiaoyulian;

import static com.obvovik.xiaoyulian.UserHubTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshListView;
import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.user.PersonMainActivityNew;
import com.obvovik.xiaoyulian.ui.user.packages.PackageRechargeActivity;
import com.obvovik.xiaoyulian.ui.user.packages.UserRecordsActivity;
import com.obvovik.xiaoyulian.zxing.CaptureActivity;

/** Recharge the balance with a prepaid card, typed or scanned. */
public class PackageRechargeTest extends AppTest {

	/** A camera frame (NV21) showing text as a QR code. */
	static byte[] qrFrame(String text, Camera.Size s) throws Exception {
		int side = Math.min(s.width, s.height);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] f = new byte[s.width * s.height * 3 / 2];
		java.util.Arrays.fill(f, (byte) 255);
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++)
				if (m.get(x, y))
					f[y * s.width + x] = 0;
		return f;
	}

	/** Opens the scanner from screen a's button, shows it the QR code of text and hands its result back. */
	static void scan(android.app.Activity a, String text) throws Exception {
		a.findViewById(R.id.operate).performClick();
		Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
		CaptureActivity cap = next(CaptureActivity.class);
		Camera camera = ReflectionHelpers.getField(cap, "camera");
		shot(cap, "user-capture");
		shadowOf(camera).invokePreviewCallback(qrFrame(text, camera.getParameters().getPreviewSize()));
		assertTrue(cap.isFinishing());
		shadowOf(a).receiveResult(request, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
	}

	@Test
	public void rechargeTypedAndScannedCards() throws Exception {
		String name = account("rc" + System.nanoTime(), PW, "");
		// the scanned card has a fixed secret: zxing misreads about one in 300 of its own QR codes of 20 random digits
		String typed = card(30), scanned = "31415926535897932384";
		stub("/stub/card?no=" + scanned + "&amount=20");
		ActivityController<MainTabActivity> c = main();
		PersonMainActivityNew hub = hub(c);
		login(c, hub.findViewById(R.id.rechargeItem), name);
		stub("/stub/arrears?uid=" + uid() + "&amount=8");
		hub.findViewById(R.id.rechargeItem).performClick();
		PackageRechargeActivity r = next(PackageRechargeActivity.class);
		waitFor(() -> text(r, R.id.arrears).equals("￥8.00") && text(r, R.id.balance).equals("￥0.00"));
		((EditText) r.findViewById(R.id.secret)).setText(typed);
		tap(r.findViewById(R.id.recharge));
		waitFor(() -> shown().contains("您已成功获取充值积分"));
		waitFor(() -> text(r, R.id.arrears).equals("￥0.00") && text(r, R.id.balance).equals("￥22.00"));
		assertEquals(View.VISIBLE, r.findViewById(R.id.buy_buy).getVisibility());
		shot(r, "user-recharge");

		scan(r, scanned);
		assertEquals(scanned.replaceAll("(\\d{4})(?=\\d)", "$1 "), text(r, R.id.secret));
		tap(r.findViewById(R.id.recharge));
		waitFor(() -> text(r, R.id.balance).startsWith("￥42.0"));

		// the same card again: refused with the server's answer
		((EditText) r.findViewById(R.id.secret)).setText(typed);
		tap(r.findViewById(R.id.recharge));
		waitFor(() -> shown().contains("充值卡无效或已被使用[404]"));
		shot(r, "user-recharge-refused");
		r.finish();
		c.pause().resume();
		waitFor(() -> text(hub, R.id.rechargetext).equals("￥42.00"));
	}

	/** A finger pulls the view down from its top and lets go. */
	static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 700 }, { MotionEvent.ACTION_UP, 700 } })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		idle();
	}

	/** The list is scrolled to its end and comes to rest. */
	static void scrollToEnd(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		lv.setSelection(lv.getCount() - 1);
		idle();
		p.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void recordsPagedWithPullToRefreshAndEmptyCase() throws Exception {
		ActivityController<MainTabActivity> c = main();
		PackageBuyTest.member(c);
		hub(c).findViewById(R.id.rechargeItem).performClick();
		PackageRechargeActivity r = next(PackageRechargeActivity.class);
		r.findViewById(R.id.btn_topmenu_right).performClick();
		UserRecordsActivity u = next(UserRecordsActivity.class);
		PullToRefreshListView[] lists = new PullToRefreshListView[2];
		for (int i = 0; i < 2; i++)
			lists[i] = (PullToRefreshListView) u.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.vPager + ":" + i).getView().findViewById(R.id.list_record);
		ListView orders = lists[0].getRefreshableView(), transfers = lists[1].getRefreshableView();
		waitFor(() -> orders.getAdapter().getCount() == 2 && texts(orders).contains("购   买: 初级会员"));
		shot(u, "user-records-orders");
		View empty = ((View) lists[1].getParent()).findViewById(android.R.id.empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ((android.widget.TextView) empty).getText().toString());
		((android.support.v4.view.ViewPager) u.findViewById(R.id.vPager)).setCurrentItem(1, false);
		shot(u, "user-records-empty");

		// 11 recharges (e.g. on another phone), then the user pulls the list down and scrolls to its end
		for (int i = 0; i < 11; i++)
			assertEquals(200, deposit(card(1)).status);
		pullDown(lists[1]);
		waitFor(() -> transfers.getAdapter().getCount() == 11 && empty.getVisibility() == View.GONE);
		scrollToEnd(lists[1]);
		waitFor(() -> transfers.getAdapter().getCount() == 12);
		shot(u, "user-records-transfers");
		// the last page: the end of the list asks for nothing more
		scrollToEnd(lists[1]);
		assertTrue(texts(lists[1]).contains("没有更多数据了"));
	}
}
