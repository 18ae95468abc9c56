/*
 * STAND-IN, not the product's code: the billing service of the stand-in server (bc.service.example /api2/...):
 * the catalogue of membership services and packages, orders paid with the balance through the SDK payment
 * (payCallback /api2/order/paid, in-process only), what each account holds, order history, auto-renewal and
 * arrears. A paid order sets the account's membership (Accounts.Account member* fields). Auto-renewal runs
 * when the account next calls this service after expiry and takes the price from the balance; arrears (set by
 * /stub/arrears) are paid back from the balance by /api2/user/credit/settle.
 * Test routes: POST /stub/balance?uid=&amount= sets a balance (/stub/arrears: the arrears); POST /stub/expire?uid= ends everything the
 * account holds now (auto-renewal then runs).
 */
package stubserver;

import static stubserver.StubServer.now;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Accounts.Account;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class Billing {

	static final String A = "/api2/", HOST = "http://bc.service.example/api2/", CALLBACK = HOST + "order/paid";
	/** Products by id: services (a "period" in months, 0 = unlimited; "number" = devices) and packages (a service for numMonth months). */
	private static final Map<Long, JSONObject> PRODUCTS = new LinkedHashMap<Long, JSONObject>();
	private static final JSONArray PACKAGES = new JSONArray(), SERVICES = new JSONArray();

	/** A product an account holds, until end (epoch seconds). */
	static final class Held {
		JSONObject product;
		boolean pkg, autoPay;
		long end;
	}

	static final class Order {
		long id, uid, create, update, end;
		JSONObject product;
		int units, timeAdd;
		double needPay;
		boolean autoPay, paid;
		String args, trade;

		JSONObject json() throws Exception {
			return new JSONObject().put("id", id).put("productId", product.getLong("id")).put("productName", product.getString("name"))
					.put("needPay", needPay).put("payArgs", args).put("payCallback", CALLBACK).put("createTime", create)
					.put("endTime", end).put("updateTime", update).put("paid", paid);
		}
	}

	/** Per account: "s<id>" / "p<id>" -> held service / package. */
	private static final Map<Long, Map<String, Held>> HELD = new ConcurrentHashMap<Long, Map<String, Held>>();
	private static final Map<Long, Order> ORDERS = new LinkedHashMap<Long, Order>();
	private static final Map<Long, Double> ARREARS = new ConcurrentHashMap<Long, Double>();
	private static final AtomicLong SEQ = new AtomicLong(100000);

	static void register() {
		StubServer.route(A + "product/all", r -> Reply.ok(new JSONObject().put("allPackages", PACKAGES).put("allServices", SERVICES)));
		StubServer.route(A + "product/intro", Billing::intro);
		StubServer.route(A + "product/user/all", Billing::userAll);
		StubServer.route(A + "product/order/package", r -> order(r, true));
		StubServer.route(A + "product/order/service", r -> order(r, false));
		StubServer.route(A + "product/user/package/change", r -> change(r, true));
		StubServer.route(A + "product/user/service/change", r -> change(r, false));
		StubServer.route(A + "order/paid", Billing::paid);
		StubServer.route(A + "order/detail/history", Billing::history);
		StubServer.route(A + "order/detail/client", Billing::detail);
		StubServer.route(A + "user/credit", Billing::credit);
		StubServer.route(A + "user/credit/settle", Billing::settle);
		StubServer.route("/stub/balance", Billing::setBalance);
		StubServer.route("/stub/arrears", Billing::setBalance);
		StubServer.route("/stub/expire", Billing::expire);
		try {
			service(101, "初级会员", 15, 10, 1, 1, 1, "1台设备畅享上网");
			service(102, "中级会员", 25, 20, 2, 1, 2, "2台设备同时上网");
			service(103, "高级会员", 40, 30, 3, 1, 3, "3台设备同时上网");
			service(104, "终身会员", 600, 398, 3, 0, 4, "一次购买，永久使用");
			pack(201, "季度套餐", 75, 54, 102, 3, 1);
			pack(202, "年度套餐", 480, 300, 103, 12, 2);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject product(long id, String name, double price, double needPay, String brand, int sort) throws Exception {
		JSONObject p = new JSONObject().put("id", id).put("name", name).put("price", price).put("needPay", needPay)
				.put("currency", "元").put("brand", brand).put("promo", "").put("intro", HOST + "product/intro?id=" + id)
				.put("sort", sort).put("defaultAutoPay", false).put("defaultTimeAdd", 1).put("postpaid", false)
				.put("recommend", sort == 2);
		PRODUCTS.put(id, p);
		return p;
	}

	static void service(long id, String name, double price, double needPay, int devices, int months, int sort, String text)
			throws Exception {
		SERVICES.put(product(id, name, price, needPay, "小鱼联会员", sort).put("app", Accounts.APP).put("appProductType", 1)
				.put("number", devices).put("period", months).put("monthly", months == 1).put("attr1", months == 0 ? 1 : 0)
				.put("recmdText", text).put("localGroup", 0));
	}

	static void pack(long id, String name, double price, double needPay, long serviceId, int months, int sort) throws Exception {
		PACKAGES.put(product(id, name, price, needPay, "小鱼联套餐", sort).put("serviceId", serviceId).put("numMonth", months)
				.put("recmdText", PRODUCTS.get(serviceId).getString("name") + months + "个月"));
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static Map<String, Held> held(long uid) {
		return HELD.computeIfAbsent(uid, k -> new ConcurrentHashMap<String, Held>());
	}

	/**
	 * The end of the service that product p (units periods) gives account a: after its current end when
	 * timeAdd is 1 and the service still runs, else from now. Applies it unless dryRun.
	 */
	static long give(Account a, JSONObject p, int units, int timeAdd, boolean autoPay, boolean dryRun) throws Exception {
		boolean pkg = p.has("serviceId");
		JSONObject s = pkg ? PRODUCTS.get(p.getLong("serviceId")) : p;
		int months = (pkg ? p.getInt("numMonth") : s.getInt("period")) * units;
		Held hs = held(a.uid).get("s" + s.getLong("id"));
		long start = timeAdd == 1 && hs != null && hs.end > now() ? hs.end : now();
		long end = Instant.ofEpochSecond(start).atZone(ZoneId.systemDefault()).plusMonths(months == 0 ? 1200 : months)
				.toEpochSecond();
		if (dryRun)
			return end;
		if (hs == null) {
			hs = new Held();
			hs.product = s;
			held(a.uid).put("s" + s.getLong("id"), hs);
		}
		hs.end = end;
		if (pkg) {
			Held hp = held(a.uid).computeIfAbsent("p" + p.getLong("id"), k -> new Held());
			hp.product = p;
			hp.pkg = true;
			hp.end = end;
			hp.autoPay = autoPay;
		} else {
			hs.autoPay = autoPay;
		}
		membership(a);
		return end;
	}

	/** Sets the account's membership: until the last running service ends, named after the one with most devices. */
	static void membership(Account a) throws Exception {
		long until = 0;
		Held best = null;
		for (Held h : held(a.uid).values())
			if (!h.pkg && h.end > now()) {
				until = Math.max(until, h.end);
				if (best == null || h.product.getInt("number") > best.product.getInt("number"))
					best = h;
			}
		a.memberUntil = until;
		a.memberName = best == null ? null : best.product.getString("name");
		a.memberServiceId = best == null ? 0 : best.product.getLong("id");
		a.deviceLimit = best == null ? 1 : best.product.getInt("number");
	}

	/** Renews what ran out with auto-pay on, when the balance covers it. */
	static synchronized void renew(Account a) throws Exception {
		for (Held h : new ArrayList<Held>(held(a.uid).values())) {
			if (!h.autoPay || h.end > now())
				continue;
			double price = h.product.getDouble("needPay");
			if (a.balance + 0.001 < price)
				continue;
			a.balance = SdkPayment.round(a.balance - price);
			Order o = newOrder(a, h.product, 1, 0, true);
			o.end = give(a, h.product, 1, 0, true, false);
			o.paid = true;
			o.trade = "autopay";
		}
		membership(a);
	}

	static Order newOrder(Account a, JSONObject p, int units, int timeAdd, boolean autoPay) {
		Order o = new Order();
		o.id = SEQ.incrementAndGet();
		o.uid = a.uid;
		o.product = p;
		o.units = units;
		o.timeAdd = timeAdd;
		o.autoPay = autoPay;
		o.needPay = SdkPayment.round(p.optDouble("needPay") * units);
		o.args = Accounts.random(16);
		o.create = o.update = now();
		ORDERS.put(o.id, o);
		return o;
	}

	/** The caller's account after auto-renewal, or null. */
	static Account caller(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a != null)
			renew(a);
		return a;
	}

	static Reply intro(Request r) {
		JSONObject p = PRODUCTS.get((long) SdkAccount.num(r.param("id")));
		if (p == null)
			return Reply.raw(404, "text/plain", new byte[0]);
		JSONObject s = p.has("serviceId") ? PRODUCTS.get(p.optLong("serviceId")) : p;
		int months = p.has("serviceId") ? p.optInt("numMonth") : s.optInt("period");
		return Campaign.html(p.optString("name"), s.optString("name") + "，" + s.optInt("number") + "台设备同时上网，有效期"
				+ (months == 0 ? "无限期" : months + "个月") + "。原价" + money(p.optDouble("price")) + "元，现价"
				+ money(p.optDouble("needPay")) + "元。");
	}

	/** What the account holds (a sub-account sees its main account's): services sorted so that the best running one is last. */
	static synchronized Reply userAll(Request r) throws Exception {
		Account a = caller(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		Account m = Accounts.memberOf(a);
		renew(m);
		List<Held> list = new ArrayList<Held>(held(m.uid).values());
		Collections.sort(list, (x, y) -> {
			long kx = (x.end > now() ? 1000 : 0) + x.product.optInt("number"), ky = (y.end > now() ? 1000 : 0) + y.product.optInt("number");
			return kx != ky ? Long.compare(kx, ky) : Long.compare(x.end, y.end);
		});
		JSONArray packages = new JSONArray(), services = new JSONArray();
		for (Held h : list)
			(h.pkg ? packages : services).put(new JSONObject().put(h.pkg ? "packageInfo" : "serviceInfo", h.product)
					.put("endTime", h.end).put("autoPay", h.autoPay));
		return Reply.ok(new JSONObject().put("allPackages", packages).put("allServices", services));
	}

	static synchronized Reply order(Request r, boolean pkg) throws Exception {
		Account a = caller(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		if (a.parentUid != 0)
			return Reply.fail(403, "子账号共享主账号的会员，请使用主账号购买");
		JSONObject p = PRODUCTS.get((long) SdkAccount.num(r.param(pkg ? "package_id" : "product_id")));
		if (p == null || p.has("serviceId") != pkg)
			return Reply.fail(404, pkg ? "套餐不存在" : "服务不存在");
		int timeAdd = SdkAccount.num(r.param("time_add_type")), units = SdkAccount.num(r.param("amount"));
		if (timeAdd < 0 || timeAdd > 1 || units < 1 || units > 12)
			return Reply.fail(400, "订单参数错误");
		Order o = newOrder(a, p, units, timeAdd, "true".equalsIgnoreCase(r.param("auto_pay")));
		o.end = give(a, p, units, timeAdd, o.autoPay, true);
		return Reply.ok(o.json());
	}

	/** The payment service's report (in-process only): order, args, amount, uid, trade. */
	static synchronized Reply paid(Request r) throws Exception {
		if (!r.internal)
			return Reply.fail(403, "forbidden");
		Order o = ORDERS.get((long) SdkAccount.num(r.param("order")));
		Account a = o == null ? null : Accounts.BY_UID.get(o.uid);
		double amount;
		try {
			amount = Double.parseDouble(r.param("amount"));
		} catch (Exception e) {
			amount = -1;
		}
		if (a == null || o.paid || !String.valueOf(o.uid).equals(r.param("uid")) || !o.args.equals(r.param("args"))
				|| Math.abs(amount - o.needPay) > 0.005)
			return Reply.fail(400, "订单不存在、已支付或金额不符");
		o.end = give(a, o.product, o.units, o.timeAdd, o.autoPay, false);
		o.paid = true;
		o.update = now();
		o.trade = r.param("trade");
		return Reply.ok(true);
	}

	/** The caller's paid orders, newest first, page pindex (from 1) of psize. */
	static synchronized Reply history(Request r) throws Exception {
		Account a = caller(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		int page = Math.max(1, SdkAccount.num(r.param("pindex"))), size = SdkAccount.num(r.param("psize"));
		if (size < 1 || size > 100)
			size = 10;
		List<Order> mine = new ArrayList<Order>();
		for (Order o : ORDERS.values())
			if (o.uid == a.uid && o.paid)
				mine.add(o);
		Collections.sort(mine, (x, y) -> x.update != y.update ? Long.compare(y.update, x.update) : Long.compare(y.id, x.id));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++)
			items.put(mine.get(i).json());
		return Reply.ok(items);
	}

	static synchronized Reply detail(Request r) throws Exception {
		Account a = caller(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		Order o = ORDERS.get((long) SdkAccount.num(r.param("order_id")));
		return o == null || o.uid != a.uid ? Reply.fail(404, "订单不存在") : Reply.ok(o.json());
	}

	static synchronized Reply change(Request r, boolean pkg) throws Exception {
		Account a = caller(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		Held h = held(a.uid).get((pkg ? "p" : "s") + SdkAccount.num(r.param(pkg ? "package_id" : "service_id")));
		String auto = r.param("auto_pay");
		if (h == null)
			return Reply.fail(404, "您没有订购该产品");
		if (!"true".equals(auto) && !"false".equals(auto))
			return Reply.fail(400, "auto_pay 应为 true 或 false");
		h.autoPay = Boolean.parseBoolean(auto);
		return Reply.ok(h.autoPay);
	}

	static JSONObject arrears(Account a) throws Exception {
		double debt = ARREARS.getOrDefault(a.uid, 0.0);
		return new JSONObject().put("arrears", money(debt)).put("haveToRePay", debt >= 0.005);
	}

	static synchronized Reply credit(Request r) throws Exception {
		Account a = caller(r);
		return a == null ? SdkAccount.NO_SESSION : Reply.ok(arrears(a));
	}

	/** Pays the arrears back from the balance, as far as it goes. */
	static synchronized Reply settle(Request r) throws Exception {
		Account a = caller(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		double debt = ARREARS.getOrDefault(a.uid, 0.0), pay = Math.min(debt, Math.max(0, a.balance));
		a.balance = SdkPayment.round(a.balance - pay);
		ARREARS.put(a.uid, SdkPayment.round(debt - pay));
		return Reply.ok(arrears(a).put("settled", money(pay)).put("balance", money(a.balance)));
	}

	static synchronized Reply setBalance(Request r) throws Exception {
		Account a = Accounts.BY_UID.get((long) SdkAccount.num(r.param("uid")));
		double v;
		try {
			v = SdkPayment.round(Double.parseDouble(r.param("amount")));
		} catch (Exception e) {
			v = -1;
		}
		if (a == null || v < 0)
			return Reply.fail(400, "need the uid of an account and amount >= 0");
		if (r.path.endsWith("arrears"))
			ARREARS.put(a.uid, v);
		else
			a.balance = v;
		return Reply.ok(new JSONObject().put("uid", a.uid).put("balance", a.balance).put("arrears", money(ARREARS.getOrDefault(a.uid, 0.0))));
	}

	static synchronized Reply expire(Request r) throws Exception {
		Account a = Accounts.BY_UID.get((long) SdkAccount.num(r.param("uid")));
		if (a == null)
			return Reply.fail(400, "need the uid of an account");
		for (Held h : held(a.uid).values())
			h.end = Math.min(h.end, now() - 1);
		renew(a);
		return Reply.ok(new JSONObject().put("memberUntil", a.memberUntil).put("balance", a.balance).put("arrears",
				money(ARREARS.getOrDefault(a.uid, 0.0))));
	}
}
