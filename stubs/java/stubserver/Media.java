/*
 * STAND-IN, not the product's code: media, files and versions of the stand-in server. Serves generated PNG
 * images (/img/<name>.png, sized by w/h or maxwidth/maxheight) and generated small real APKs
 * (/download/<app>.apk, with Range), the startup configuration (update address, film cover host, media key),
 * the film recommendations, the companion app's download address, the
 * update check (/api/startup/conf or /api2/server/config -> /report/update; the SDK's /api/startup/version), feedback
 * and the reachability test (504 when the device's line is down, see Portal).
 * Test route: POST /stub/release?app=&versionCode=&versionName=[&force=true] publishes a new release.
 */
package stubserver;

import static stubserver.StubServer.now;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class Media {

	static final String CDN = "http://cdn.example", APK = "application/vnd.android.package-archive";
	static final String UPDATE = "http://analytics.vendor.example/report/update?app=" + Accounts.APP;
	static final String[] FILMS = { "海上钢琴师", "大鱼海棠", "千与千寻", "放牛班的春天", "龙猫", "天空之城", "寻梦环游记",
			"肖申克的救赎", "疯狂动物城", "哪吒之魔童降世", "流浪地球", "机器人总动员" };
	static final int FILM_TYPE = 14;
	/** The media key that /api/startup/conf hands out; images refuse an "APIV1 appid=" header with another key. */
	static final String KEY = "xiaoyule-media-1";

	/** Latest release of each app (the update record). */
	private static final Map<String, JSONObject> RELEASES = new ConcurrentHashMap<String, JSONObject>();

	static void register() {
		StubServer.route("/api/media/recommends", Media::recommends);
		StubServer.route("/report/down_app_url", Media::downAppUrl);
		StubServer.route("/api/startup/conf", r -> Reply.ok(new JSONObject().put("url", UPDATE)
				.put("xiaoyuleDownload", "http://" + NodeDiscovery.MEDIA_HOST).put("verifyKey", KEY)));
		StubServer.route("/api2/server/config", r -> Reply.ok(new JSONObject().put("url", UPDATE)));
		StubServer.route("/report/update", Media::update);
		StubServer.route("/api/startup/version", Media::version);
		StubServer.route("/api2/client/feedback", r -> Reports.keep(r, "feedback", "content"));
		StubServer.route("/api/client/test", r -> {
			Reply down = Portal.lineDown(r);
			return down != null ? down : Reply.ok(new JSONObject().put("time", now()));
		});
		StubServer.route("/stub/release", Media::publish);
		try {
			release(Accounts.APP, "com.obvovik.xiaoyulian", "小鱼联", 21, "2.1", false);
			release("sampleapp", "com.ikanke.moblienetbar", "小娱乐", 3, "1.2", false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (int i = 1; i <= FILMS.length; i++)
			image("film-" + i, 182, 258);
	}

	/** Registers /img/<name>.png (plain shapes coloured after the name); answers its URL. */
	static String image(String name, int w, int h) {
		String path = "/img/" + name + ".png";
		StubServer.route(path, r -> {
			String au = r.header("Authorization");
			if (au != null && au.startsWith("APIV1 ") && !au.equals("APIV1 appid=" + KEY))
				return Reply.raw(403, "text/plain", new byte[0]);
			int iw = size(r, "w", "maxwidth", w), ih = size(r, "h", "maxheight", h);
			BufferedImage img = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			float hue = (name.hashCode() & 0xffff) / 65536f;
			g.setColor(Color.getHSBColor(hue, 0.5f, 0.9f));
			g.fillRect(0, 0, iw, ih);
			g.setColor(Color.getHSBColor(hue, 0.3f, 1f));
			g.fillOval(iw / 4, ih / 4, iw / 2, ih / 2);
			g.dispose();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bo);
			return file(r, bo.toByteArray(), "image/png");
		});
		return CDN + path;
	}

	private static int size(Request r, String k1, String k2, int def) {
		int v = SdkAccount.num(String.valueOf(r.param(r.param(k1) != null ? k1 : k2)));
		return v > 0 ? Math.min(v, 1600) : def;
	}

	/** A file reply honouring "Range: bytes=<from>-" (206), as the app's downloads resume. */
	static Reply file(Request r, byte[] b, String type) {
		String range = r.header("Range");
		// Only the first number of the range is read. For bytes=100-199 on a 1000-byte file, the
		// reply is 206 with bytes 100 to 999 and Content-Range bytes 100-999/1000, where an RFC
		// 7233 range request would get only bytes 100 to 199. A suffix range such as bytes=-500
		// does not match the pattern, so it gets the whole file with 200.
		int from = range != null && range.matches("bytes=\\d+-\\d*") ? SdkAccount.num(range.substring(6, range.indexOf('-'))) : 0;
		if (from >= b.length && from > 0) {
			Reply rep = Reply.raw(416, type, new byte[0]);
			rep.headers.put("Content-Range", "bytes */" + b.length);
			return rep;
		}
		byte[] part = new byte[b.length - from];
		System.arraycopy(b, from, part, 0, part.length);
		Reply rep = Reply.raw(from > 0 ? 206 : 200, type, part);
		rep.headers.put("Accept-Ranges", "bytes");
		if (from > 0)
			rep.headers.put("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
		return rep;
	}

	/** A small real APK: compiled manifest (package, version, label, launcher activity .Main) and 40 KB of data. */
	static byte[] apk(String pkg, String label, int code, String version) throws IOException {
		String[] s = { "label", "name", "versionCode", "versionName", "android", "http://schemas.android.com/apk/res/android",
				"manifest", "package", pkg, version, "application", label, "activity", pkg + ".Main", "intent-filter", "action",
				"android.intent.action.MAIN", "category", "android.intent.category.LAUNCHER" };
		ByteBuffer x = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
		x.putInt(0x00080003).putInt(0).putInt(0x001c0001).putInt(0).putInt(s.length).putInt(0).putInt(0).putInt(28 + 4 * s.length).putInt(0);
		for (int i = 0, off = 0; i < s.length; off += 4 + 2 * s[i++].length())
			x.putInt(off);
		for (String t : s) {
			x.putShort((short) t.length());
			for (char c : t.toCharArray())
				x.putChar(c);
			x.putShort((short) 0);
		}
		while (x.position() % 4 != 0)
			x.put((byte) 0);
		x.putInt(12, x.position() - 8);
		// resource ids of the first four names; the android namespace; the elements (see tag)
		x.putInt(0x00080180).putInt(24).putInt(0x01010001).putInt(0x01010003).putInt(0x0101021b).putInt(0x0101021c);
		x.putInt(0x00100100).putInt(24).putInt(1).putInt(-1).putInt(4).putInt(5);
		for (int[] t : new int[][] { { 6, 7, 3, 8, 2, 0x10, code, 3, 3, 9 }, { 10, 0, 3, 11 }, { 12, 1, 3, 13 }, { 14 },
				{ 15, 1, 3, 16 }, { -15 }, { 17, 1, 3, 18 }, { -17 }, { -14 }, { -12 }, { -10 }, { -6 } })
			tag(x, t);
		x.putInt(0x00100101).putInt(24).putInt(1).putInt(-1).putInt(4).putInt(5);
		x.putInt(4, x.position());
		byte[] data = new byte[40000];
		new java.util.Random(pkg.hashCode()).nextBytes(data);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bo);
		// The archive holds only the binary manifest and assets/game.dat, with no classes.dex and
		// no signature. Unlike a published APK, its manifest can be read, but Android's package
		// installer rejects it, as it refuses unsigned packages.
		for (Object[] e : new Object[][] { { "AndroidManifest.xml", java.util.Arrays.copyOf(x.array(), x.position()) }, { "assets/game.dat", data } }) {
			ZipEntry ze = new ZipEntry((String) e[0]);
			ze.setTime(0);
			z.putNextEntry(ze);
			z.write((byte[]) e[1]);
			z.closeEntry();
		}
		z.close();
		return bo.toByteArray();
	}

	/** A tag of compiled XML: t = name (negative: end tag), then (attribute, type, value) triples; attributes 0-3 are android: ones. */
	private static void tag(ByteBuffer x, int[] t) {
		int n = t.length / 3;
		x.putInt(t[0] < 0 ? 0x00100103 : 0x00100102).putInt(t[0] < 0 ? 24 : 36 + 20 * n).putInt(1).putInt(-1).putInt(-1).putInt(Math.abs(t[0]));
		if (t[0] >= 0)
			x.putInt(0x00140014).putShort((short) n).putShort((short) 0).putInt(0);
		for (int i = 1; i < t.length; i += 3)
			x.putInt(t[i] < 4 ? 5 : -1).putInt(t[i]).putInt(t[i + 1] == 3 ? t[i + 2] : -1).putInt(8 | t[i + 1] << 24).putInt(t[i + 2]);
	}

	static void release(String app, String pkg, String label, int code, String version, boolean force) throws Exception {
		byte[] b = apk(pkg, label, code, version);
		long time = now();
		String path = "/download/" + app + ".apk", date = Portal.date(time);
		StubServer.route(path, r -> file(r, b, APK));
		RELEASES.put(app, new JSONObject().put("id", code).put("apkPackage", pkg).put("appName", label).put("appSize", b.length)
				.put("appType", "android").put("downUrl", "http://vendor.example" + path).put("bakDownUrl", CDN + path)
				.put("description", label + " " + version + " 版本更新").put("insertTime", date).put("pubTime", date).put("time", time)
				.put("isForceUpdate", String.valueOf(force)).put("isPub", 1).put("proxyNodes", "").put("versionCode", code)
				.put("versionName", version));
	}

	/** The latest release of ?app= (the caller compares its versionCode with the installed one). */
	static Reply update(Request r) {
		JSONObject o = RELEASES.get(String.valueOf(r.param("app")));
		return o == null ? Reply.fail(404, "没有该应用的版本信息") : Reply.ok(o);
	}

	/** The SDK's update check (?app=&release=android&version=): the latest release as an AppUpdate. */
	static Reply version(Request r) throws Exception {
		JSONObject o = RELEASES.get(String.valueOf(r.param("app")));
		if (o == null || !"android".equals(r.param("release")))
			return Reply.fail(404, "没有该应用的版本信息");
		return Reply.ok(new JSONObject().put("Id", o.get("id")).put("App", r.param("app")).put("Name", o.get("appName"))
				.put("Release", "android").put("VersionNumber", o.get("versionCode")).put("VersionName", o.get("versionName"))
				.put("Intro", o.get("description")).put("ForceUpdate", "true".equals(o.get("isForceUpdate")))
				.put("Url", o.get("downUrl")).put("Size", String.valueOf(o.get("appSize"))).put("UpdateTime", o.get("time")));
	}

	static Reply downAppUrl(Request r) throws Exception {
		JSONObject o = RELEASES.get(String.valueOf(r.param("project")));
		return o == null ? Reply.fail(404, "没有该应用")
				: Reply.ok(new JSONObject().put("downUrl", o.getString("downUrl")).put("versionName", o.getString("versionName")));
	}

	static Reply recommends(Request r) throws Exception {
		int type = SdkAccount.num(r.param("type")), page = Math.max(1, SdkAccount.num(r.param("page"))),
				size = SdkAccount.num(r.param("size"));
		if (size < 1 || size > 100)
			size = 20;
		int total = type == FILM_TYPE ? FILMS.length : 0;
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(total, page * size); i++)
			items.put(new JSONObject().put("id", i + 1).put("name", FILMS[i]).put("cover", "/img/film-" + (i + 1) + ".png"));
		return Reply.ok(new JSONObject().put("items", items).put("total", total));
	}

	static Reply publish(Request r) throws Exception {
		String app = String.valueOf(r.param("app"));
		JSONObject o = RELEASES.get(app);
		int code = SdkAccount.num(r.param("versionCode"));
		if (o == null || code < 1 || SdkAccount.empty(r.param("versionName")))
			return Reply.fail(400, "need a known app, versionCode > 0 and versionName");
		release(app, o.getString("apkPackage"), o.getString("appName"), code, r.param("versionName"),
				"true".equals(r.param("force")));
		return Reply.ok(RELEASES.get(app));
	}
}
