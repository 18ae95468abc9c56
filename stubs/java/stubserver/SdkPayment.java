/*
 * STAND-IN, not the product's code: the SDK payment service (/v2/api/payment/my|deposit|pay) and the
 * recharge history (/api/payment/transfers) of the stand-in server. Balances start at 0; money only comes
 * from a test's own calls: prepaid cards that it issued (POST /stub/card?no=<card secret>&amount=<yuan>, usable
 * once) or a balance that it set (POST /stub/balance, see Billing).
 * pay (way 1) takes the amount from the balance and reports the payment to the order service in-process:
 * the route at the path of the order's payCallback URL, called with internal == true. Ways 2 (net-bar card) and
 * 4 (phone card, whose worth must match) first put such a card on the balance; way 3 answers a signed Alipay
 * order that stays pending (the Alipay stand-in pays nothing).
 */
package stubserver;

import static stubserver.StubServer.now;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Accounts.Account;
import stubserver.Accounts.Payload;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class SdkPayment {

	static void register() {
		StubServer.route("/v2/api/payment/my", SdkPayment::my);
		StubServer.route("/v2/api/payment/deposit", SdkPayment::deposit);
		StubServer.route("/v2/api/payment/pay", SdkPayment::pay);
		StubServer.route("/api/payment/transfers", SdkPayment::transfers);
		StubServer.route("/stub/card", SdkPayment::issueCard);
	}

	static final int COMPLETED = 2048, FAILED = 1024;
	/** Issued, unused prepaid cards: secret -> worth in yuan. */
	private static final Map<String, Double> CARDS = new ConcurrentHashMap<String, Double>();
	/** Recharges (UserTransfer objects) and payments ({Uid, Amount, Time}), oldest first. */
	private static final List<JSONObject> TRANSFERS = new ArrayList<JSONObject>(), PAYMENTS = new ArrayList<JSONObject>();
	private static final AtomicInteger SEQ = new AtomicInteger();

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static Reply my(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		double spent = 0;
		long spendTime = 0, transferTime = 0;
		synchronized (TRANSFERS) {
			for (JSONObject p : PAYMENTS)
				if (p.getLong("Uid") == a.uid) {
					spent += p.getDouble("Amount");
					spendTime = p.getLong("Time");
				}
			for (JSONObject t : TRANSFERS)
				if (t.getLong("Uid") == a.uid)
					transferTime = t.getLong("CreateTime");
		}
		return Reply.ok(new JSONObject().put("Uid", a.uid).put("Balance", round(a.balance)).put("Spent", round(spent))
				.put("CreateTime", a.createTime).put("SpendTime", spendTime).put("TransferTime", transferTime));
	}

	/** Card recharge (way 2): extra = Base64("key=<card secret>"). */
	static Reply deposit(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		Payload p = Payload.open(r, "amount", "way", "extra");
		if (p == null)
			return SdkAccount.BAD;
		if (!"2".equals(p.get("way")))
			return Reply.fail(400, "不支持的充值方式");
		Map<String, String> k = extra(p);
		if (k == null)
			return SdkAccount.BAD;
		String no = String.valueOf(k.get("key")).trim();
		Double worth = CARDS.remove(no);
		if (worth == null)
			return Reply.fail(404, "充值卡无效或已被使用");
		String trade = credit(a, worth, 2);
		return Reply.ok(new JSONObject().put("Card", no).put("Worth", worth).put("Balance", a.balance)
				.put("TradeId", trade).put("PayId", trade).put("Status", COMPLETED));
	}

	/** The fields of a card's extra, Base64 of "key=<card secret>[&worth=<yuan>]"; null when it is no Base64. */
	static Map<String, String> extra(Payload p) {
		Map<String, String> k = new HashMap<String, String>();
		try {
			StubServer.parseForm(new String(Base64.getMimeDecoder().decode(p.get("extra")), StandardCharsets.UTF_8).trim(), k);
		} catch (IllegalArgumentException e) {
			return null;
		}
		return k;
	}

	/** Puts a card's worth on the balance, recorded as a recharge; answers its trade id. */
	static String credit(Account a, double worth, int way) throws Exception {
		String trade = tradeId();
		JSONObject t = new JSONObject().put("Id", SEQ.get()).put("TradeId", trade).put("Uid", a.uid).put("Amount", worth)
				.put("AmountGift", 0).put("App", Accounts.APP).put("TradeWay", way).put("TradeType", 1).put("PayId", trade)
				.put("CreateTime", now()).put("UpdateTime", now()).put("Status", COMPLETED);
		synchronized (TRANSFERS) {
			a.balance = round(a.balance + worth);
			TRANSFERS.add(t);
		}
		return trade;
	}

	/** Buys an order (way 1 balance, 2/4 card, 3 Alipay), then tells the order service through its payCallback route. */
	static Reply pay(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		Payload p = Payload.open(r, "product", "order", "args", "url", "amount", "way", "extra");
		if (p == null)
			return SdkAccount.BAD;
		String way = p.get("way");
		if (!way.matches("[1-4]"))
			return Reply.fail(400, "不支持的支付方式");
		double amount;
		try {
			amount = round(Double.parseDouble(p.get("amount").replace(',', '.')));
		} catch (NumberFormatException e) {
			return SdkAccount.BAD;
		}
		if (!(amount > 0))
			return Reply.fail(400, "支付金额错误");
		if ("3".equals(way))
			return Reply.ok(alipay(p, amount));
		JSONObject card = new JSONObject();
		if (!"1".equals(way)) {
			Map<String, String> k = extra(p);
			if (k == null)
				return SdkAccount.BAD;
			String no = String.valueOf(k.get("key"));
			Double worth = CARDS.get(no);
			String refused = worth == null ? "充值卡无效或已被使用"
					: "4".equals(way) && SdkAccount.num(k.get("worth")) != worth ? "充值卡面额不符" : null;
			if (refused == null && !CARDS.remove(no, worth))
				refused = "充值卡无效或已被使用";
			if (refused != null) // a phone card's refusal comes as its Errcode/Errmsg
				return "4".equals(way) ? Reply.ok(new JSONObject().put("Errcode", 403).put("Errmsg", refused)) : Reply.fail(404, refused);
			credit(a, worth, Integer.parseInt(way));
			card.put("Card", no).put("Worth", worth).put("Errcode", 200).put("Errmsg", "ok");
		}
		synchronized (TRANSFERS) {
			if (a.balance + 0.001 < amount)
				return Reply.fail(402, "余额不足");
			a.balance = round(a.balance - amount);
		}
		String trade = tradeId();
		boolean done = false;
		try {
			URI u = new URI(p.get("url"));
			Request cb = new Request();
			cb.internal = true;
			cb.host = String.valueOf(u.getHost()).toLowerCase();
			cb.path = u.getRawPath();
			StubServer.parseForm(u.getRawQuery(), cb.params);
			cb.params.put("order", p.get("order"));
			cb.params.put("args", p.get("args"));
			cb.params.put("amount", Billing.money(amount));
			cb.params.put("uid", String.valueOf(a.uid));
			cb.params.put("trade", trade);
			Reply rr = StubServer.dispatch(cb);
			done = rr.code == 200 && new JSONObject(new String(rr.body, StandardCharsets.UTF_8)).optInt("status") == 200;
		} catch (Exception e) {
			StubServer.log("payment callback " + p.get("url") + " failed: " + e);
		}
		synchronized (TRANSFERS) {
			if (done)
				PAYMENTS.add(new JSONObject().put("Uid", a.uid).put("Amount", amount).put("Time", now()));
			else
				a.balance = round(a.balance + amount);
		}
		return Reply.ok(card.put("Spending", done ? amount : 0).put("Balance", a.balance).put("TradeId", trade)
				.put("PayId", p.get("order")).put("Status", done ? COMPLETED : FAILED));
	}

	/** Way 3: the Alipay order (Args) signed with the server's key; pending until Alipay reports it paid. */
	static JSONObject alipay(Payload p, double amount) throws Exception {
		String trade = tradeId(), args = String.format(Locale.ROOT,
				"partner=\"%s\"&out_trade_no=\"%s\"&subject=\"%s\"&total_fee=\"%.2f\"&notify_url=\"%s\"", Accounts.APP,
				trade, p.get("product"), amount, p.get("url"));
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(Accounts.PRIVATE_KEY))));
		s.update(args.getBytes(StandardCharsets.UTF_8));
		return new JSONObject().put("Args", args).put("Signature", Base64.getEncoder().encodeToString(s.sign()))
				.put("TradeId", trade).put("PayId", p.get("order")).put("Status", 1);
	}

	/** The caller's recharges, newest first, as a UserTransferPager. */
	static Reply transfers(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		int page = Math.max(1, SdkAccount.num(r.param("page"))), size = SdkAccount.num(r.param("size"));
		if (size < 1)
			size = 10;
		List<JSONObject> mine = new ArrayList<JSONObject>();
		synchronized (TRANSFERS) {
			for (JSONObject t : TRANSFERS)
				if (t.getLong("Uid") == a.uid)
					mine.add(0, t);
		}
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++)
			items.put(mine.get(i));
		int pages = (mine.size() + size - 1) / size;
		return Reply.ok(new JSONObject().put("ItemsPerPage", size).put("TotalItems", mine.size()).put("TotalPages", pages)
				.put("CurrentPage", page).put("Items", items).put("HasPrev", page > 1).put("HasNext", page < pages));
	}

	/** Test route: issues a prepaid card with this secret and worth. */
	static Reply issueCard(Request r) throws Exception {
		String no = r.param("no");
		double worth;
		try {
			worth = round(Double.parseDouble(r.param("amount")));
		} catch (Exception e) {
			worth = 0;
		}
		if (no == null || no.trim().isEmpty() || !(worth > 0))
			return Reply.fail(400, "need no and amount > 0");
		CARDS.put(no.trim(), worth);
		StubServer.log("prepaid card " + no.trim() + " issued, worth " + worth);
		return Reply.ok(new JSONObject().put("no", no.trim()).put("amount", worth));
	}

	static String tradeId() {
		return String.format("%d%05d", now(), SEQ.incrementAndGet());
	}
}
