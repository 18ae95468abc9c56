/*
 * STAND-IN, not the product's code: the campaign service of the stand-in server: check-in (/report/lianchecklog,
 * once a day, each check-in adds lottery draws for that day), daily sign-in with points (/sign/*, once a day,
 * consecutive days counted), points tasks credited once a day per task (/task/*), promotions (/promote/banner,
 * list, pages) and the lucky wheel (/promote/lottery/*): the server draws by probability and prize stock.
 * Test routes: POST /stub/lottery?next=<prize id, 0 = no win> fixes the next draw;
 * POST /stub/shift?uid=&days= moves that account's campaign records <days> days into the past;
 * POST /stub/promote?title=[&webUrl=] adds an activity to the list. An item whose webUrl is "lottery" is the wheel.
 */
package stubserver;

import static stubserver.StubServer.now;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Accounts.Account;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class Campaign {

	static final String HOST = "http://campaign.vendor.example", PAGE = HOST + "/promote/page?id=";
	static final int BASE_DRAWS = 1, CHECKIN_DRAWS = 2, SIGN_POINTS = 5, STREAK_BONUS_MAX = 5;

	/** Per account: kind (checkin, sign, draw, task<id>) -> times of its events, epoch seconds. */
	private static final Map<Long, Map<String, List<Long>>> EVENTS = new ConcurrentHashMap<Long, Map<String, List<Long>>>();
	private static final Map<Long, Integer> POINTS = new ConcurrentHashMap<Long, Integer>();
	/** Every prize won (all accounts), oldest first. */
	private static final List<JSONObject> WINS = new ArrayList<JSONObject>();
	private static final List<JSONObject> PRIZES = new ArrayList<JSONObject>();
	private static final JSONArray TASKS = new JSONArray(), BANNERS = new JSONArray(), PROMOTES = new JSONArray();
	private static final long STARTED = now();
	/** The next draw's outcome set by a test (prize id, 0 = no win), or null. */
	private static Integer nextPrize;
	private static String wheel, rules;

	static void register() {
		StubServer.route("/report/lianchecklog", Campaign::checkIn);
		StubServer.route("/report/mylianchecklog", Campaign::checkInLog);
		StubServer.route("/sign/points", Campaign::points);
		StubServer.route("/sign/status", Campaign::signStatus);
		StubServer.route("/sign/signin", Campaign::signIn);
		StubServer.route("/sign/log", Campaign::signLog);
		StubServer.route("/task/list", r -> Reply.ok(TASKS));
		StubServer.route("/task/complete", Campaign::completeTask);
		StubServer.route("/promote/banner", r -> Reply.ok(BANNERS));
		StubServer.route("/promote/list", r -> Reply.ok(PROMOTES));
		StubServer.route("/promote/page", Campaign::page);
		StubServer.route("/promote/lottery/info", Campaign::lotteryInfo);
		StubServer.route("/promote/lottery/count", Campaign::drawsLeft);
		StubServer.route("/promote/lottery/draw", Campaign::draw);
		StubServer.route("/promote/lottery/confirm", Campaign::confirm);
		StubServer.route("/promote/lottery/history", Campaign::wins);
		StubServer.route("/manager/sign/sign_desc.html", r -> html("签到说明", "每天可签到一次，得" + SIGN_POINTS
				+ "积分；连续签到每多一天再加1积分，最多加" + STREAK_BONUS_MAX + "积分。断签后从第一天算起。"));
		StubServer.route("/stub/lottery", Campaign::setNext);
		StubServer.route("/stub/shift", Campaign::shift);
		StubServer.route("/stub/promote", Campaign::addPromote);
		try {
			String[][] prizes = { { "一等奖", "100" }, { "二等奖", "50" }, { "三等奖", "20" } };
			int[] probability = { 5, 15, 30 }, stock = { 10, 50, 200 }, perDay = { 1, 5, 20 };
			for (int i = 0; i < prizes.length; i++)
				PRIZES.add(new JSONObject().put("id", i + 1).put("actId", 1).put("name", prizes[i][0])
						.put("description", prizes[i][1] + "积分").put("points", Integer.parseInt(prizes[i][1]))
						.put("startDegrees", i * 90).put("endDegrees", i * 90 + 90).put("probability", probability[i])
						.put("prizeNum", stock[i]).put("dayLotteryNum", perDay[i]).put("isNoLottery", 0)
						.put("insertTime", Portal.date(STARTED)));
			wheel = Media.image("lottery-wheel", 374, 374);
			rules = Media.image("lottery-rules", 480, 640);
			String[][] tasks = { { "2", "充值送积分", "1", "每充值1元得1积分，每天一次" }, { "3", "邀请好友", "20", "邀请好友注册，每天一次" },
					{ "4", "分享到微博", "10", "每天一次" }, { "5", "分享到微信", "10", "每天一次" }, { "6", "分享到QQ空间", "10", "每天一次" } };
			for (String[] t : tasks)
				TASKS.put(new JSONObject().put("id", Integer.parseInt(t[0])).put("type", Integer.parseInt(t[0])).put("name", t[1])
						.put("intergral", Integer.parseInt(t[2])).put("remark", t[3]));
			String[][] promotes = { { "每日签到", "每天签到，抽奖次数翻倍", "" }, { "幸运大转盘", "天天抽奖，积分拿不停", "lottery" },
					{ "积分任务", "分享、充值赚积分", PAGE + 3 }, { "会员特惠", "套餐限时优惠", PAGE + 4 } };
			for (int i = 0; i < promotes.length; i++) {
				String pic = Media.image("promote-" + (i + 1), 160, 160);
				PROMOTES.put(new JSONObject().put("id", i + 1).put("title", promotes[i][0]).put("description", promotes[i][1])
						.put("picUrl", pic).put("webUrl", promotes[i][2]).put("isNew", i == 3).put("isHot", i == 1));
				if (i > 0)
					BANNERS.put(new JSONObject().put("title", promotes[i][0]).put("webUrl", promotes[i][2])
							.put("picUrl", Media.image("promote-banner-" + (i + 1), 720, 360)));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static LocalDate day(long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	static List<Long> events(long uid, String kind) {
		return EVENTS.computeIfAbsent(uid, k -> new ConcurrentHashMap<String, List<Long>>()).computeIfAbsent(kind,
				k -> new ArrayList<Long>());
	}

	static int today(List<Long> times) {
		int n = 0;
		for (long t : times)
			n += day(t).equals(LocalDate.now()) ? 1 : 0;
		return n;
	}

	/** Consecutive days with an event, ending today (or yesterday when there is none today yet). */
	static int streak(List<Long> times) {
		Set<LocalDate> days = new HashSet<LocalDate>();
		for (long t : times)
			days.add(day(t));
		LocalDate d = days.contains(LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1);
		int n = 0;
		for (; days.contains(d); d = d.minusDays(1))
			n++;
		return n;
	}

	static Reply html(String title, String body) {
		return Reply.raw(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static synchronized Reply checkIn(Request r) {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		List<Long> l = events(a.uid, "checkin");
		if (today(l) > 0)
			return Reply.fail(409, "您今天已经签到过了");
		l.add(now());
		return Reply.ok(true);
	}

	static synchronized Reply checkInLog(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		List<Long> l = events(a.uid, "checkin");
		return Reply.ok(new JSONObject().put("continueDays", String.valueOf(streak(l))).put("list", new JSONArray(l)));
	}

	static Reply points(Request r) {
		Account a = Accounts.current(r);
		return a == null ? SdkAccount.NO_SESSION : Reply.ok(POINTS.getOrDefault(a.uid, 0));
	}

	/** Anyone may ask (the discover tab does before a login): a caller without a session has not signed in. */
	static synchronized Reply signStatus(Request r) throws Exception {
		Account a = Accounts.current(r);
		List<Long> l = a == null ? new ArrayList<Long>() : events(a.uid, "sign");
		return Reply.ok(new JSONObject().put("allowsign", today(l) == 0).put("continuesign", streak(l)).put("signcount", l.size()));
	}

	/** identify = epoch milliseconds followed by the caller's uid. */
	static boolean identified(Request r, Account a) {
		String id = r.param("identify"), uid = String.valueOf(a.uid);
		return id != null && id.matches("\\d+") && id.endsWith(uid) && id.length() > uid.length();
	}

	static synchronized Reply signIn(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		if (!identified(r, a))
			return Reply.fail(400, "签到参数错误");
		List<Long> l = events(a.uid, "sign");
		if (today(l) > 0)
			return Reply.fail(409, "今天已经签到过了");
		l.add(now());
		int days = streak(l), points = SIGN_POINTS + Math.min(days - 1, STREAK_BONUS_MAX);
		POINTS.merge(a.uid, points, Integer::sum);
		return Reply.ok(new JSONObject().put("continuesign", days).put("intergral", points));
	}

	static synchronized Reply signLog(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		YearMonth m;
		try {
			m = YearMonth.parse(String.valueOf(r.param("month")));
		} catch (Exception e) {
			return Reply.fail(400, "月份格式应为yyyy-MM");
		}
		JSONArray a2 = new JSONArray();
		for (long t : events(a.uid, "sign"))
			if (YearMonth.from(day(t)).equals(m))
				a2.put(new JSONObject().put("insertTime", Portal.date(t)));
		return Reply.ok(a2);
	}

	/** Credits a task once a day: true = points granted, false = already credited today. */
	static synchronized Reply completeTask(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		JSONObject task = null;
		for (int i = 0; i < TASKS.length(); i++)
			if (String.valueOf(TASKS.getJSONObject(i).getInt("id")).equals(r.param("taskId")))
				task = TASKS.getJSONObject(i);
		if (task == null)
			return Reply.fail(404, "任务不存在");
		int value = SdkAccount.num(r.param("value"));
		if (!identified(r, a) || value < 1)
			return Reply.fail(400, "任务参数错误");
		List<Long> l = events(a.uid, "task" + task.getInt("id"));
		if (today(l) > 0)
			return Reply.ok(false);
		l.add(now());
		POINTS.merge(a.uid, task.getInt("intergral") * (task.getInt("type") == 2 ? value : 1), Integer::sum);
		return Reply.ok(true);
	}

	static Reply page(Request r) throws Exception {
		int id = SdkAccount.num(r.param("id"));
		if (id < 1 || id > PROMOTES.length())
			return Reply.raw(404, "text/plain", new byte[0]);
		JSONObject p = PROMOTES.getJSONObject(id - 1);
		return html(p.getString("title"), p.getString("description"));
	}

	/** A prize with its stock counted from the wins (in total and today). */
	static JSONObject prize(JSONObject p) throws Exception {
		int total = 0, today = 0;
		long last = 0;
		for (JSONObject w : WINS)
			if (w.getInt("prizeId") == p.getInt("id")) {
				total++;
				today += day(w.getLong("time")).equals(LocalDate.now()) ? 1 : 0;
				last = w.getLong("time");
			}
		return new JSONObject(p.toString()).put("surplusPrizeNum", p.getInt("prizeNum") - total)
				.put("daySurplusPrizeNum", p.getInt("dayLotteryNum") - today).put("lastLotteryTime", last == 0 ? "" : Portal.date(last));
	}

	static synchronized Reply lotteryInfo(Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject p : PRIZES)
			list.put(prize(p));
		return Reply.ok(new JSONObject().put("id", 1).put("actId", 1).put("actStatus", 1).put("contact", "客服QQ: 10000")
				.put("description", "每天可抽奖" + BASE_DRAWS + "次，签到后再加" + CHECKIN_DRAWS + "次").put("ruleUrl", rules)
				.put("pic", wheel).put("prizeList", list));
	}

	static int left(long uid) {
		List<Long> checkins = events(uid, "checkin");
		return Math.max(0, BASE_DRAWS + (today(checkins) > 0 ? CHECKIN_DRAWS : 0) - today(events(uid, "draw")));
	}

	static synchronized Reply drawsLeft(Request r) {
		Account a = Accounts.current(r);
		return a == null ? SdkAccount.NO_SESSION : Reply.ok(left(a.uid));
	}

	/** Draws for the caller: a prize by its probability (percent) while it is in stock in total and today, else null. */
	static synchronized Reply draw(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		if (left(a.uid) < 1)
			return Reply.fail(403, "您今天的抽奖次数已用完");
		events(a.uid, "draw").add(now());
		int roll = Accounts.RANDOM.nextInt(100), id = 0;
		for (JSONObject p : PRIZES)
			if (id == 0 && (roll -= p.getInt("probability")) < 0)
				id = p.getInt("id");
		if (nextPrize != null)
			id = nextPrize;
		nextPrize = null;
		JSONObject won = id < 1 || id > PRIZES.size() ? null : prize(PRIZES.get(id - 1));
		if (won == null || won.getInt("surplusPrizeNum") < 1 || won.getInt("daySurplusPrizeNum") < 1)
			return Reply.ok(null);
		WINS.add(new JSONObject().put("id", WINS.size() + 1).put("actId", 1).put("appId", Accounts.APP).put("prizeId", id)
				.put("name", won.getString("name")).put("description", won.getString("description")).put("uid", a.uid)
				.put("time", now()).put("insertTime", Portal.date(now())).put("pubTime", Portal.date(now())).put("isPub", 1)
				.put("isShow", 1).put("isSure", 0));
		return Reply.ok(prize(PRIZES.get(id - 1)));
	}

	/** Claims the caller's latest unclaimed win of prize ?id=: the prize's points are credited. */
	static synchronized Reply confirm(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		for (int i = WINS.size() - 1; i >= 0; i--) {
			JSONObject w = WINS.get(i);
			if (w.getLong("uid") == a.uid && w.getInt("isSure") == 0 && String.valueOf(w.getInt("prizeId")).equals(r.param("id"))) {
				w.put("isSure", 1);
				POINTS.merge(a.uid, PRIZES.get(w.getInt("prizeId") - 1).getInt("points"), Integer::sum);
				return Reply.ok(true);
			}
		}
		return Reply.fail(404, "没有待领取的奖品");
	}

	/** The latest 50 wins of all accounts, newest first. */
	static synchronized Reply wins(Request r) {
		JSONArray a = new JSONArray();
		for (int i = WINS.size() - 1; i >= Math.max(0, WINS.size() - 50); i--)
			a.put(WINS.get(i));
		return Reply.ok(a);
	}

	static synchronized Reply addPromote(Request r) throws Exception {
		if (SdkAccount.empty(r.param("title")))
			return Reply.fail(400, "need title");
		JSONObject p = new JSONObject().put("id", PROMOTES.length() + 1).put("title", r.param("title")).put("description", "")
				.put("picUrl", "").put("webUrl", SdkAccount.empty(r.param("webUrl")) ? "" : r.param("webUrl")).put("isNew", true).put("isHot", false);
		PROMOTES.put(p);
		return Reply.ok(p);
	}

	static synchronized Reply setNext(Request r) {
		int id = SdkAccount.num(r.param("next"));
		if (id < 0 || id > PRIZES.size())
			return Reply.fail(400, "next = 0.." + PRIZES.size());
		nextPrize = id;
		return Reply.ok(id);
	}

	static synchronized Reply shift(Request r) {
		long uid = SdkAccount.num(r.param("uid"));
		int days = SdkAccount.num(r.param("days"));
		if (days < 1 || !EVENTS.containsKey(uid))
			return Reply.fail(400, "need days > 0 and the uid of an account with campaign records");
		for (List<Long> l : EVENTS.get(uid).values())
			for (int i = 0; i < l.size(); i++)
				l.set(i, l.get(i) - days * 86400L);
		return Reply.ok(days);
	}
}
