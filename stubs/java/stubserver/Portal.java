/*
 * STAND-IN, not the product's code: the portal client API (/api2/client/*) of the stand-in server, and the
 * Wi-Fi router it controls: the online probes www.baidu.com / m.baidu.com answer 307 to the router's login
 * page (gw_id, gw_port, gw_address, mac) until this device (X-CLIENT-ID) started its session through
 * startnetwork and the callback URL it returned (/wifidog/auth), then 200 while the membership lasts.
 * Also serves the speed-test file. Test route: POST /stub/router?bssid=&ssid=[&picUrl=&webUrl=] registers a
 * partner router (listed by bssidinfo) and its advert (wificonnadv); POST /stub/uplink?client=&line=open|none|302 puts
 * that device on a network with a plain Internet line (probes answer 200), none (504 to the probes, the speed-test
 * file and the server test), or a portal that redirects with 302; without line, on the portal (307).
 */
package stubserver;

import static stubserver.StubServer.now;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Accounts.Account;
import stubserver.Accounts.Code;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class Portal {

	static final String C = "/api2/client/", GW_ID = NodeDiscovery.CODE + "-gw";
	static final int SHARE_CODE = 4;

	static void register() {
		StubServer.hostRoute("www.baidu.com", Portal::probe);
		StubServer.hostRoute("m.baidu.com", Portal::probe);
		StubServer.route("/wifidog/auth", Portal::gatewayAuth);
		StubServer.route("/api/testfile.zip", Portal::speedFile);
		StubServer.route(C + "networkstatus", Portal::networkStatus);
		StubServer.route(C + "startnetwork", Portal::startNetwork);
		StubServer.route(C + "stopnetwork", Portal::stopNetwork);
		StubServer.route(C + "proxynodeinfo", Portal::proxyNodeInfo);
		StubServer.route(C + "bssidinfo", Portal::bssidInfo);
		StubServer.route(C + "wificonnadv", Portal::wifiAdvert);
		StubServer.route(C + "netspeedreport", r -> Reports.keep(r, "netspeedreport"));
		// the app writes "/api2//client/..." for these; its HttpClient sends the path with one slash
		StubServer.route(C + "mysharepackageInfo", Portal::sharePackageInfo);
		StubServer.route(C + "validbindshareuser", Portal::validBindShareUser);
		StubServer.route(C + "bindshareuser", Portal::bindShareUser);
		StubServer.route(C + "unbindshareuser", Portal::unbindShareUser);
		StubServer.route("/stub/router", Portal::addRouter);
		StubServer.route("/stub/uplink", r -> {
			if (r.param("line") == null)
				LINES.remove(String.valueOf(r.param("client")));
			else
				LINES.put(String.valueOf(r.param("client")), r.param("line"));
			return Reply.ok(true);
		});
	}

	/** A device's Internet session at the router: pending until its callback URL is called, then online. */
	static final class Net {
		String client, token, device;
		long uid, start;
		boolean online;
	}

	private static final Map<String, Net> BY_CLIENT = new ConcurrentHashMap<String, Net>();
	private static final Map<String, JSONObject> ROUTERS = new ConcurrentHashMap<String, JSONObject>();
	private static final Map<String, String> LINES = new ConcurrentHashMap<String, String>();
	private static byte[] speedFile;

	static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	/** The device: its X-CLIENT-ID, else its address. */
	static String client(Request r) {
		String c = r.header("X-CLIENT-ID");
		return c == null || c.isEmpty() ? "ip:" + r.remote : c;
	}

	/** The MAC address the stand-in router sees for a device (derived from its id). */
	static String mac(String client) throws Exception {
		// Unlike a real router, which sees the device's own Wi-Fi MAC, this stub derives one from
		// the MD5 of the client id. The next line clears bit 0 and sets bit 1 of the first byte,
		// which makes it a unicast, locally administered address as IEEE 802 defines these bits.
		byte[] h = MessageDigest.getInstance("MD5").digest(client.getBytes(StandardCharsets.UTF_8));
		h[0] = (byte) ((h[0] & 0xfc) | 2);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 6; i++)
			b.append(i == 0 ? "" : ":").append(String.format("%02x", h[i]));
		return b.toString();
	}

	/** The online session of this device whose account (still) holds a membership, or null. */
	static Net online(String client) {
		Net n = BY_CLIENT.get(client);
		Account a = n == null || !n.online ? null : Accounts.BY_UID.get(n.uid);
		return a != null && Accounts.memberOf(a).isMember() ? n : null;
	}

	/** 504 when this device's line is down (line=none), else null: the probes, the server test and the speed-test file. */
	static Reply lineDown(Request r) {
		return "none".equals(LINES.get(client(r))) ? Reply.raw(504, "text/plain", new byte[0]) : null;
	}

	static Reply probe(Request r) throws Exception {
		String client = client(r);
		Reply down = lineDown(r);
		if (down != null)
			return down;
		if (online(client) != null || "open".equals(LINES.get(client)))
			return Reply.raw(200, "text/html; charset=utf-8", "<html><body>online</body></html>".getBytes(StandardCharsets.UTF_8));
		Reply rep = Reply.raw("302".equals(LINES.get(client)) ? 302 : 307, "text/html", new byte[0]);
		rep.headers.put("Location", "http://" + r.local + ":" + r.port + "/wifidog/login?gw_id=" + GW_ID + "&gw_port=" + r.port
				+ "&gw_address=" + r.local + "&mac=" + mac(client) + "&url="
				+ URLEncoder.encode("http://" + r.host + r.path, "UTF-8"));
		return rep;
	}

	static Reply startNetwork(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		String client = client(r), off = r.param("off_client");
		if (!GW_ID.equals(r.param("gw_id")) || !mac(client).equalsIgnoreCase(String.valueOf(r.param("mac")))
				|| SdkAccount.empty(r.param("gw_address")) || SdkAccount.empty(r.param("gw_port")))
			return Reply.fail(400, "路由器信息错误");
		Account m = Accounts.memberOf(a);
		if (!m.isMember())
			return Reply.fail(406, "您还不是会员，请先开通会员");
		Net n = new Net(), replaced = null;
		synchronized (BY_CLIENT) {
			List<Net> others = new ArrayList<Net>();
			for (Net o : BY_CLIENT.values())
				if (o.online && o.uid == a.uid && !o.client.equals(client))
					others.add(o);
			if (others.size() >= m.deviceLimit) {
				for (Net o : others)
					if (off == null ? replaced == null || o.start < replaced.start : o.client.equals(off))
						replaced = o;
				if (replaced == null)
					return Reply.fail(400, "要替换的设备已不在线");
				BY_CLIENT.remove(replaced.client);
			}
			n.client = client;
			n.uid = a.uid;
			n.token = Accounts.random(32);
			String[] ua = String.valueOf(r.header("User-Agent")).split(";");
			n.device = ua.length > 2 ? ua[2] : "设备 " + mac(client);
			BY_CLIENT.put(client, n);
		}
		long left = m.memberUntil - now();
		String hint = replaced != null ? "已将设备 " + replaced.device + " 下线"
				: (left < 3 * 86400 ? "您的会员即将到期: " : "会员有效期至: ") + date(m.memberUntil);
		return Reply.ok(new JSONObject().put("url", "http://" + r.param("gw_address") + ":" + r.param("gw_port")
				+ "/wifidog/auth?token=" + n.token).put("showHint", replaced != null || left < 3 * 86400).put("hint", hint));
	}

	/** The router's callback: the token from startnetwork puts its device online. */
	static Reply gatewayAuth(Request r) throws Exception {
		String token = r.param("token");
		for (Net n : BY_CLIENT.values())
			if (!n.online && token != null && token.equals(n.token)) {
				Account a = Accounts.BY_UID.get(n.uid);
				if (a == null || !Accounts.memberOf(a).isMember())
					return Reply.fail(406, "会员已过期");
				n.online = true;
				n.start = now();
				return Reply.ok(true);
			}
		return Reply.fail(404, "认证令牌无效");
	}

	static Reply stopNetwork(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		Net n = BY_CLIENT.get(client(r));
		if (n != null && n.uid == a.uid)
			BY_CLIENT.remove(n.client);
		if (n == null || n.uid != a.uid || !n.online)
			return Reply.json(new JSONObject().put("status", 400).put("code", 310005).put("message", "设备未在线")
					.put("data", JSONObject.NULL));
		return Reply.ok(new JSONObject());
	}

	static Reply networkStatus(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		Account m = Accounts.memberOf(a);
		Net me = online(client(r));
		JSONArray devices = new JSONArray();
		for (Net o : BY_CLIENT.values())
			if (o.uid == a.uid && online(o.client) != null)
				devices.put(new JSONObject().put("clientId", o.client)
						.put("method", o.device + " 已在线" + (now() - o.start) / 60 + "分钟"));
		JSONObject d = new JSONObject().put("uid", String.valueOf(a.uid)).put("netstatus", me != null)
				.put("usetime", me == null ? 0 : now() - me.start).put("usabletime", Math.max(0, m.memberUntil - now()))
				.put("maxdevicecount", m.deviceLimit).put("onlinedevices", devices)
				.put("msg", m.isMember() ? m.memberName + " 有效期至 " + date(m.memberUntil) : "您还不是会员");
		if (me != null)
			d.put("serviceid", String.valueOf(m.memberServiceId)).put("starttime", me.start);
		else
			d.put("offlinemsg", m.isMember() ? "设备未上网，点击开始上网" : "会员已到期，请开通会员后上网");
		return Reply.ok(d);
	}

	static Reply proxyNodeInfo(Request r) throws Exception {
		JSONObject node = NodeDiscovery.node(r.param("proxyNode"));
		return node == null ? Reply.fail(404, "未知网点") : Reply.ok(node);
	}

	static Reply bssidInfo(Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (String b : String.valueOf(r.param("bssid")).split(",")) {
			JSONObject o = ROUTERS.get(b.trim().toLowerCase());
			if (o != null)
				list.put(new JSONObject().put("bssid", o.get("bssid")).put("ssid", o.get("ssid")).put("mac", o.get("bssid"))
						.put("cooperatorCode", NodeDiscovery.CODE).put("platformType", "wifidog")
						.put("serialNumber", o.get("serialNumber")));
		}
		return Reply.ok(list);
	}

	static Reply wifiAdvert(Request r) throws Exception {
		JSONObject o = ROUTERS.get(String.valueOf(r.param("bssid")).trim().toLowerCase());
		if (o == null || !o.has("picUrl"))
			return Reply.fail(404, "没有广告");
		return Reply.ok(new JSONObject().put("bssid", o.get("bssid")).put("picUrl", o.get("picUrl")).put("webUrl", o.opt("webUrl")));
	}

	static Reply addRouter(Request r) throws Exception {
		String b = r.param("bssid");
		if (SdkAccount.empty(b))
			return Reply.fail(400, "need bssid");
		JSONObject o = new JSONObject().put("bssid", b.trim().toLowerCase()).put("ssid", r.param("ssid"))
				.put("serialNumber", "SN" + (ROUTERS.size() + 1)).put("picUrl", r.param("picUrl")).put("webUrl", r.param("webUrl"));
		ROUTERS.put(b.trim().toLowerCase(), o);
		return Reply.ok(o);
	}

	/** The speed-test file (4 MiB of random bytes). */
	static synchronized Reply speedFile(Request r) throws Exception {
		Reply down = lineDown(r);
		if (down != null)
			return down;
		if (speedFile == null) {
			speedFile = new byte[4 << 20];
			new Random().nextBytes(speedFile);
		}
		return Media.file(r, speedFile, "application/zip");
	}

	static Reply sharePackageInfo(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		Account m = Accounts.memberOf(a);
		JSONArray subs = new JSONArray();
		for (Account c : Accounts.BY_UID.values())
			if (c.parentUid == a.uid)
				subs.put(new JSONObject().put("childMobile", c.mobile).put("childUid", c.uid).put("id", c.uid)
						.put("mainUid", a.uid).put("updateTime", date(c.parentSince)));
		String info = (m != a ? "主账号: " + (m.mobile != null ? m.mobile : m.name) + "\n" : "")
				+ (m.isMember() ? m.memberName + " 有效期至 " + date(m.memberUntil) : "暂无会员");
		return Reply.ok(new JSONObject().put("userPackageType", m != a ? 2 : 1).put("shareCount", subs.length())
				.put("shareuserlist", subs).put("main_info", info));
	}

	/** Checks that a may add sub-accounts; null when it may. */
	static Reply mayShare(Account a) {
		if (a == null)
			return SdkAccount.NO_SESSION;
		if (a.parentUid != 0)
			return Reply.fail(403, "子账号不能添加子账号");
		return a.isMember() ? null : Reply.fail(406, "开通会员后才能添加子账号");
	}

	static Reply validBindShareUser(Request r) throws Exception {
		Account a = Accounts.current(r);
		Reply no = mayShare(a);
		if (no != null)
			return no;
		String mobile = r.param("mobile");
		if (SdkAccount.empty(mobile) || !mobile.matches("\\d{5,20}"))
			return Reply.fail(400, "手机号码格式错误");
		if (Accounts.find(mobile) != null)
			return Reply.fail(409, "该手机号已注册");
		Code c = Accounts.sendCode(mobile, SHARE_CODE, a.uid, false);
		return Reply.ok(new JSONObject().put("uid", a.uid).put("id", c.id).put("type", SHARE_CODE).put("expire", Accounts.CODE_TTL));
	}

	/** Creates the sub-account of the checked phone and "sends" its password to that phone. */
	static Reply bindShareUser(Request r) throws Exception {
		Account a = Accounts.current(r);
		Reply no = mayShare(a);
		if (no != null)
			return no;
		Code c = Accounts.checkCode(r.param("validid"), r.param("validcode"), SHARE_CODE, true);
		if (c == null || c.uid != a.uid || !c.mobile.equals(r.param("mobile")))
			return Reply.fail(403, "验证码错误或已过期");
		if (Accounts.find(c.mobile) != null)
			return Reply.fail(409, "该手机号已注册");
		String password = String.format("%06d", Accounts.RANDOM.nextInt(1000000));
		Account s = Accounts.create(c.mobile, password, c.mobile, c.mobile);
		s.parentUid = a.uid;
		s.parentSince = now();
		Accounts.sms(c.mobile, "SMS: sub-account of " + a.name + " opened, password " + password,
				new JSONObject().put("password", password));
		return Reply.ok(true);
	}

	/** Unbinds a sub-account: the main account names its child, or a sub-account names itself. */
	static Reply unbindShareUser(Request r) throws Exception {
		Account a = Accounts.current(r);
		if (a == null)
			return SdkAccount.NO_SESSION;
		Account c = Accounts.BY_UID.get((long) SdkAccount.num(r.param("child_uid")));
		if (c == null || c.parentUid == 0 || c.parentUid != a.uid && c != a)
			return Reply.fail(404, "子账号不存在");
		c.parentUid = c.parentSince = 0;
		return Reply.ok(true);
	}
}
