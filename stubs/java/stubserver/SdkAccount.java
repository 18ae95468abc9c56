/*
 * STAND-IN, not the product's code: the SDK account service (/v2/api/user/*) of the stand-in server:
 * sign-up, login, SMS/voice codes, password and profile changes. Plus the test route GET /stub/code?phone=
 * (the last message "sent" to that phone). 401 always means "no valid session"; other failures use 400/403/404/409.
 */
package stubserver;

import org.json.JSONObject;

import stubserver.Accounts.Account;
import stubserver.Accounts.Code;
import stubserver.Accounts.Payload;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class SdkAccount {

	static final String P = "/v2/api/user/";

	static void register() {
		StubServer.route(P + "login", SdkAccount::login);
		StubServer.route(P + "signup", SdkAccount::signup);
		StubServer.route(P + "mobile_signup", SdkAccount::mobileSignup);
		StubServer.route(P + "generate", SdkAccount::generate);
		StubServer.route(P + "valid", SdkAccount::valid);
		StubServer.route(P + "valid_check", SdkAccount::validCheck);
		StubServer.route(P + "reset", SdkAccount::reset);
		StubServer.route(P + "passwd", SdkAccount::passwd);
		StubServer.route(P + "update", SdkAccount::update);
		StubServer.route(P + "updatemobile", SdkAccount::updateMobile);
		StubServer.route(P + "infoex", SdkAccount::infoEx);
		StubServer.route(P + "appsso", SdkAccount::appsso);
		StubServer.route(P + "logout", SdkAccount::logout);
		StubServer.route(P + "keepalive", SdkAccount::keepalive);
		StubServer.route("/stub/code", SdkAccount::lastMessage);
	}

	static final Reply NO_SESSION = Reply.fail(401, "登录已失效，请重新登录");
	static final Reply BAD = Reply.fail(400, "请求数据无法解析");

	static boolean empty(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static Reply login(Request r) throws Exception {
		Payload p = Payload.open(r, "name", "password", "device", "nonce", "app");
		if (p == null || !Accounts.APP.equals(p.get("app")))
			return BAD;
		String name = p.get("name");
		Account a = Accounts.find(name);
		if (a == null || !a.password.equals(p.get("password")))
			return Reply.fail(403, "用户名或密码错误");
		Accounts.openSession(a);
		int type = name.equals(a.mobile) ? 2 : name.equals(a.name) ? 1 : 3;
		return Reply.ok(Accounts.userSession(a, type, p));
	}

	static Reply signup(Request r) throws Exception {
		Payload p = Payload.open(r, "name", "password", "nick", "mobile");
		if (p == null || empty(p.get("name")) || empty(p.get("password")))
			return BAD;
		String mobile = p.get("mobile");
		if (Accounts.find(p.get("name")) != null || !empty(mobile) && Accounts.find(mobile) != null)
			return Reply.fail(409, "该账号已被注册");
		return Reply.ok(Accounts.user(Accounts.create(p.get("name"), p.get("password"), p.get("nick"), mobile), 1));
	}

	static Reply mobileSignup(Request r) throws Exception {
		Payload p = Payload.open(r, "password", "id", "code", "app");
		if (p == null || empty(p.get("password")) || !Accounts.APP.equals(p.get("app")))
			return BAD;
		Code c = Accounts.checkCode(p.get("id"), p.get("code"), 1, true);
		if (c == null)
			return Reply.fail(403, "验证码错误或已过期");
		if (Accounts.find(c.mobile) != null)
			return Reply.fail(409, "该手机号已注册");
		return Reply.ok(Accounts.user(Accounts.create(c.mobile, p.get("password"), c.mobile, c.mobile), 2));
	}

	/** Quick registration: a new account with a generated name and password (sent back AES-sealed). */
	static Reply generate(Request r) throws Exception {
		Payload p = Payload.open(r, "device", "app");
		if (p == null || !Accounts.APP.equals(p.get("app")))
			return BAD;
		Account a = Accounts.create(null, Accounts.random(8), null, null);
		a.name = a.nick = "xy" + a.uid;
		Accounts.openSession(a);
		JSONObject us = Accounts.userSession(a, 1, p);
		us.getJSONObject("User").put("Password", p.seal(a.password));
		return Reply.ok(us);
	}

	/** Sends a code: type 1 sign-up (phone must be new), 2 forgotten password (phone must exist), 0/3 bind (logged in). */
	static Reply valid(Request r) throws Exception {
		String mobile = r.param("mobile");
		int type = num(r.param("type"));
		if (empty(mobile) || !mobile.matches("\\d{5,20}"))
			return Reply.fail(400, "手机号码格式错误");
		Account owner = Accounts.find(mobile);
		long uid = 0;
		if (type == 1) {
			if (owner != null)
				return Reply.fail(409, "该手机号已注册");
		} else if (type == 2) {
			if (owner == null)
				return Reply.fail(404, "该手机号未注册");
			uid = owner.uid;
		} else if (type == 0 || type == 3) {
			Account a = Accounts.current(r);
			if (a == null)
				return NO_SESSION;
			if (owner != null && owner != a)
				return Reply.fail(409, "该手机号已被其他账号使用");
			uid = a.uid;
		} else
			return BAD;
		Code c = Accounts.sendCode(mobile, type, uid, "2".equals(r.param("msg")));
		return Reply.ok(new JSONObject().put("Uid", uid).put("Id", c.id).put("Type", type).put("Expire", Accounts.CODE_TTL));
	}

	static Reply validCheck(Request r) throws Exception {
		return Reply.ok(Accounts.checkCode(r.param("id"), r.param("code"), num(r.param("type")), false) != null);
	}

	static Reply reset(Request r) throws Exception {
		Payload p = Payload.open(r, "uid", "id", "code", "password");
		if (p == null || empty(p.get("password")))
			return BAD;
		Code c = Accounts.checkCode(p.get("id"), p.get("code"), 2, true);
		Account a = c == null ? null : Accounts.BY_UID.get(c.uid);
		if (a == null || !String.valueOf(c.uid).equals(p.get("uid")))
			return Reply.fail(403, "验证码错误或已过期");
		a.password = p.get("password");
		a.sid = a.session = null;
		return Reply.ok(true);
	}

	static Reply passwd(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return NO_SESSION;
		Payload p = Payload.open(r, "password", "n");
		if (p == null || empty(p.get("n")))
			return BAD;
		if (!a.password.equals(p.get("password")))
			return Reply.fail(403, "原密码错误");
		a.password = p.get("n");
		return Reply.ok(true);
	}

	static Reply update(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return NO_SESSION;
		for (String k : new String[] { "name", "mobile", "email" }) {
			Account o = Accounts.find(r.param(k));
			if (o != null && o != a)
				return Reply.fail(409, k + " 已被其他账号使用");
		}
		if (r.param("name") != null)
			a.name = r.param("name");
		if (r.param("mobile") != null)
			a.mobile = r.param("mobile");
		if (r.param("email") != null)
			a.email = r.param("email");
		if (r.param("nick") != null)
			a.nick = r.param("nick");
		if (r.param("signature") != null)
			a.signature = r.param("signature");
		if (r.param("gender") != null)
			a.gender = num(r.param("gender"));
		return Reply.ok(true);
	}

	static Reply updateMobile(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return NO_SESSION;
		Code c = Accounts.checkCode(r.param("id"), r.param("code"), 3, true);
		if (c == null || c.uid != a.uid || !c.mobile.equals(r.param("mobile")))
			return Reply.fail(403, "验证码错误或已过期");
		Account o = Accounts.find(c.mobile);
		if (o != null && o != a)
			return Reply.fail(409, "该手机号已被其他账号使用");
		a.mobile = c.mobile;
		return Reply.ok(true);
	}

	static Reply infoEx(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return NO_SESSION;
		Account t = Accounts.BY_UID.get((long) num(r.param("uid")));
		if (t == null)
			return Reply.fail(404, "用户不存在");
		JSONObject u = Accounts.user(t, 1);
		if (t != a) {
			u.remove("Mobile");
			u.remove("Email");
		}
		return Reply.ok(u);
	}

	static Reply appsso(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return NO_SESSION;
		Payload p = Payload.open(r, "device", "app");
		if (p == null || empty(p.get("app")))
			return BAD;
		return Reply.ok(Accounts.userSession(a, 1, p));
	}

	static Reply logout(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return NO_SESSION;
		a.sid = a.session = null;
		return Reply.ok(true);
	}

	static Reply keepalive(Request r) throws Exception {
		return Accounts.current(r) == null ? NO_SESSION : Reply.ok(true);
	}

	static Reply lastMessage(Request r) throws Exception {
		JSONObject o = Accounts.OUTBOX.get(String.valueOf(r.param("phone")));
		return o == null ? Reply.fail(404, "nothing sent to this phone") : Reply.ok(o);
	}
}
