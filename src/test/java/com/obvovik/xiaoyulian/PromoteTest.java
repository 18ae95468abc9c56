/*
 * Drives the activity tab of the main screen. activities shows the tab, waits for its list and
 * optionally logs in; badge reads the tab's count bubble; dialog(id) waits for one particular
 * dialog. Stubs set the activity list, shift the check-in dates and fix the lottery result. The
 * tests follow each tap to the web, login, attendance or lottery screen and check texts, toasts,
 * reflected fields and the check-in record read by checkins.
 */
package com.obvovik.xiaoyulian;

import static com.obvovik.xiaoyulian.FindTest.login;
import static com.obvovik.xiaoyulian.FindTest.main;
import static com.obvovik.xiaoyulian.FindTest.newAccount;
import static com.obvovik.xiaoyulian.FindTest.showTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.obvovik.xiaoyulian.ui.InnerWebActivity;
import com.obvovik.xiaoyulian.ui.activity.PromoteActivity;
import com.obvovik.xiaoyulian.ui.activity.PromoteLotteryActivity;
import com.obvovik.xiaoyulian.ui.activity.PromoteLotteryDetailActivity;
import com.obvovik.xiaoyulian.ui.activity.UserAttendanceActivity;
import com.obvovik.xiaoyulian.ui.user.UserLoginActivity;

/** The activity tab ("活动"): the list and its badge, sign-in from it and the attendance calendar, the lottery. */
public class PromoteTest extends AppTest {

	/** The activity tab once its list has come; the user logged in through the header when `name` is given. */
	static PromoteActivity activities(String name) throws Exception {
		PromoteActivity p = (PromoteActivity) showTab(R.id.item3);
		ListView lv = list(p, R.id.listitem);
		// More than five rows is taken as the list having loaded.
		waitFor(() -> lv.getAdapter().getCount() > 5);
		if (name != null) {
			// Login starts from the header's account view and is completed by FindTest.login.
			p.findViewById(R.id.account).performClick();
			login(name);
		}
		return p;
	}

	static String badge() {
		TextView tip = (TextView) main.get().findViewById(R.id.promotetip);
		// A hidden badge reads as the empty string, so tests compare with "" and never get null.
		return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
	}

	/** The dialog shown last, once it is one with view `id`. */
	static Dialog dialog(int id) throws Exception {
		// The dialog is fetched again on every poll, because a newer dialog can replace the last
		// one; a dialog without view id does not count.
		waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(id) != null);
		return dialog();
	}

	@Test
	public void activitiesBannerAndBadge() throws Exception {
		stub("/stub/promote?title=" + java.net.URLEncoder.encode("秋季活动", "UTF-8"));
		PromoteActivity p = activities(null);
		// The wrapped adapter leaves out the list's header and footer rows, so the badge must
		// equal the number of activities alone.
		int items = ((android.widget.HeaderViewListAdapter) list(p, R.id.listitem).getAdapter()).getWrappedAdapter().getCount();
		assertEquals(String.valueOf(items), badge());
		shot(main.get(), "promote-activities");

		// an item and a banner with a web address open it
		clickRow(list(p, R.id.listitem), 2, R.id.item);
		assertEquals("http://campaign.vendor.example/promote/page?id=3", next(InnerWebActivity.class).getIntent().getStringExtra("url"));
		// p.click takes a banner index; banner 2 opens a web page like row 2 did, but with its own
		// address.
		p.click(2);
		assertEquals("http://campaign.vendor.example/promote/page?id=4", next(InnerWebActivity.class).getIntent().getStringExtra("url"));
		p.click(0); // the wheel's banner: log in first
		next(UserLoginActivity.class);

		// seen once the tab is shown again; a new activity raises the badge
		main.get().findViewById(R.id.item0).performClick();
		main.get().findViewById(R.id.item3).performClick();
		// Showing the tab again marks its activities as seen and hides the badge.
		assertEquals("", badge());
		stub("/stub/promote?title=" + java.net.URLEncoder.encode("冬季活动", "UTF-8"));
		// A pull with a new title adds one unseen activity, so the badge reads 1.
		p.onPullDownToRefresh(null);
		waitFor(() -> "1".equals(badge()));
		main.get().findViewById(R.id.item4).performClick();
		main.get().findViewById(R.id.item3).performClick();
		assertEquals("", badge());
	}

	@Test
	public void signInFromHeaderAndAttendanceCalendar() throws Exception {
		String name = newAccount();
		PromoteActivity p = activities(name);
		// the attendance screen (the list's sign-in item) signs in only when asked
		clickRow(list(p, R.id.listitem), 0, R.id.item);
		UserAttendanceActivity a = next(UserAttendanceActivity.class);
		// Waiting for the last dialog to close means the screen's load has ended before its button
		// is read.
		waitFor(() -> dialog() != null && !dialog().isShowing());
		assertEquals("立即签到", text(a, R.id.attendbtn));
		// An empty record with 0 continuous days proves that opening the screen did not sign in.
		assertEquals("{\"continueDays\":\"0\",\"list\":[]}", checkins());
		a.finish();

		// the header's icon signs in; the dialog leads to the calendar, which marks today
		p.findViewById(R.id.attendicon).performClick();
		Dialog d = dialog(R.id.operate);
		assertEquals("恭喜您！成功签到！", ((TextView) d.findViewById(R.id.content)).getText().toString());
		d.findViewById(R.id.operate).performClick();
		UserAttendanceActivity cal = next(UserAttendanceActivity.class);
		waitFor(() -> text(cal, R.id.attendbtn).equals("今天已签到"));
		shot(cal, "promote-attendance");
		// The toast is reset so the assertion sees this click's toast and not an older one.
		ShadowToast.reset();
		cal.findViewById(R.id.attendbtn).performClick();
		assertEquals("您今天已经签到了！", toast());
		p.findViewById(R.id.attendicon).performClick();
		assertEquals("您今天已经签到了！", ((TextView) dialog(R.id.operate).findViewById(R.id.content)).getText().toString());
		dialog().findViewById(R.id.cancel).performClick();

		// a new day while the tab stays open: the header signs in again
		stub("/stub/shift?uid=" + uid() + "&days=1");
		main.get().findViewById(R.id.item0).performClick();
		main.get().findViewById(R.id.item3).performClick();
		// Switching tabs refreshes the tab; with the check-in moved a day back, isAttend turns
		// false, which allows a new sign-in.
		waitFor(() -> !ReflectionHelpers.<Boolean>getField(p, "isAttend"));
		p.findViewById(R.id.attendicon).performClick();
		waitFor(() -> shown().contains("恭喜您！成功签到！"));
	}

	/** The stand-in's check-in record of the logged-in user. */
	static String checkins() throws Exception {
		return new org.json.JSONObject(call("http://campaign.vendor.example/report/mylianchecklog", "-", ""))
				.getJSONObject("data").toString();
	}

	@Test
	public void attendanceOfAnEarlierMonthIsNotToday() throws Exception {
		String name = newAccount();
		PromoteActivity p = activities(name);
		p.findViewById(R.id.attendicon).performClick();
		dialog(R.id.operate).findViewById(R.id.cancel).performClick();
		// that check-in moves to the same day of last month
		stub("/stub/shift?uid=" + uid() + "&days=" + ChronoUnit.DAYS.between(LocalDate.now().minusMonths(1), LocalDate.now()));
		clickRow(list(p, R.id.listitem), 0, R.id.item);
		UserAttendanceActivity a = next(UserAttendanceActivity.class);
		// Waiting for the log list to fill makes sure the button is read after the moved check-in
		// has loaded.
		waitFor(() -> !ReflectionHelpers.<java.util.List<?>>getField(a, "attendLogsList").isEmpty());
		// The button still offers a sign-in although a check-in exists on today's day of the
		// month, so the month is compared too.
		assertEquals("立即签到", text(a, R.id.attendbtn));
		a.findViewById(R.id.attendbtn).performClick();
		waitFor(() -> text(a, R.id.attendbtn).equals("今天已签到"));
		assertEquals("您今天签到成功", toast());
	}

	@Test
	public void lotteryDrawsUntilNoneLeft() throws Exception {
		String name = newAccount();
		PromoteActivity p = activities(name);
		clickRow(list(p, R.id.listitem), 1, R.id.item);
		PromoteLotteryActivity l = next(PromoteLotteryActivity.class);
		// The draw needs both the one remaining chance and the wheel image loaded before the
		// button is pressed.
		waitFor(() -> text(l, R.id.count).equals("1次") && ReflectionHelpers.<Boolean>getField(l, "isOkOfGetLotteryImage"));
		assertEquals(3, ReflectionHelpers.<java.util.List<?>>getField(l, "prizeList").size());

		// The stub fixes the next draw at 2, which the dialog reports as 二等奖.
		stub("/stub/lottery?next=2");
		l.findViewById(R.id.lottery).performClick();
		// The count drops as soon as the button is pressed, before the result dialog appears.
		assertEquals("0次", text(l, R.id.count));
		Dialog won = dialog(R.id.describe);
		assertEquals("恭喜您！抽中了二等奖", ((TextView) won.findViewById(R.id.describe)).getText().toString());
		won.findViewById(R.id.cancel).performClick();
		waitFor(() -> l.findViewById(R.id.lotteryusers).getVisibility() == View.VISIBLE);
		ListView winners = (ListView) l.findViewById(R.id.lotterylist);
		// The first row of the winners list is the current user.
		assertTrue(((java.util.Map<?, ?>) winners.getAdapter().getItem(0)).get("uid").equals(String.valueOf(uid())));
		shot(l, "promote-lottery");

		ShadowToast.reset();
		l.findViewById(R.id.lottery).performClick();
		assertEquals("您目前的抽奖次数为零！", toast());

		l.findViewById(R.id.btn_topmenu_right).performClick();
		PromoteLotteryDetailActivity rules = next(PromoteLotteryDetailActivity.class);
		// The rules screen gets an image address and loads it; the toast and a non-null drawable
		// show that the load finished.
		assertTrue(rules.getIntent().getStringExtra("url").endsWith("/img/lottery-rules.png"));
		waitFor(() -> "数据请求成功".equals(toast()));
		assertTrue(ReflectionHelpers.getField(rules, "drawable") != null);
		shot(rules, "promote-lottery-rules");

		// Now that the user is logged in, the wheel's banner opens the lottery instead of the
		// login screen.
		p.click(0); // the wheel's banner opens it too
		next(PromoteLotteryActivity.class);
	}
}
