/*
 * STAND-IN, not the product's code: the analytics reports of the stand-in server (function use and its
 * time, product taps, logins, push-message actions, the app's error log), the speed-test reports and the
 * feedback form. Each report is checked for its required fields and kept in memory with the caller's
 * uid (when logged in) and device id.
 * Test route: GET /stub/reports[?kind=] lists what was kept (kinds: function_use, function_use_time,
 * product_log, user_login, pushapplog, error_log, netspeedreport, feedback).
 */
package stubserver;

import static stubserver.StubServer.now;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Accounts.Account;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class Reports {

	private static final List<JSONObject> KEPT = new ArrayList<JSONObject>();

	static void register() {
		StubServer.route("/report_content/function_use", r -> keep(r, "function_use", "fid"));
		StubServer.route("/report_content/function_use_time", r -> keep(r, "function_use_time", "fid", "t"));
		StubServer.route("/report_content/product_log", r -> keep(r, "product_log", "productId", "productName"));
		StubServer.route("/report/user_login", r -> keep(r, "user_login", "project"));
		StubServer.route("/api2/client/pushapplog", r -> keep(r, "pushapplog", "pid", "action"));
		StubServer.route("/api/logs/yc_new", r -> keep(r, "error_log", "project", "errors"));
		StubServer.route("/stub/reports", Reports::list);
	}

	/** Keeps a report of this kind with all its fields; answers its number among the reports of that kind. */
	static Reply keep(Request r, String kind, String... required) throws Exception {
		JSONObject o = new JSONObject().put("kind", kind).put("time", now())
				.put("client", r.header("X-CLIENT-ID"));
		for (String k : required)
			if (SdkAccount.empty(r.param(k)))
				return Reply.fail(400, "缺少参数: " + k);
		for (String k : r.params.keySet())
			o.put(k, r.param(k));
		Account a = Accounts.current(r);
		if (a != null)
			o.put("uid", a.uid);
		int n = 0;
		synchronized (KEPT) {
			KEPT.add(o);
			for (JSONObject x : KEPT)
				n += kind.equals(x.getString("kind")) ? 1 : 0;
		}
		return Reply.ok(n);
	}

	static Reply list(Request r) {
		JSONArray a = new JSONArray();
		synchronized (KEPT) {
			for (JSONObject x : KEPT)
				if (r.param("kind") == null || r.param("kind").equals(x.optString("kind")))
					a.put(x);
		}
		return Reply.ok(a);
	}
}
