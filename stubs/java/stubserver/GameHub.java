/*
 * STAND-IN, not the product's code: the game hub of the stand-in server (api.gamehub.example): banner of the
 * hot games, paged recommendations, game details and download addresses. The catalogue is fixed; each game
 * has a generated icon, screenshots and a small APK (/download/game-<gid>.apk) whose full downloads are counted.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class GameHub {

	static final String[] NAMES = { "消灭星星", "欢乐斗地主", "天天酷跑", "神庙逃亡", "植物大战僵尸", "愤怒的小鸟", "水果忍者", "保卫萝卜",
			"开心消消乐", "中国象棋", "五子棋大师", "雷霆战机", "贪吃蛇", "捕鱼达人", "地铁跑酷", "俄罗斯方块" };
	static final String[] CATEGORIES = { "休闲益智", "棋牌桌游", "跑酷竞速", "动作冒险" };
	/** The games (AppDetail objects) by gid - 1. */
	private static final List<JSONObject> GAMES = new ArrayList<JSONObject>();

	static void register() {
		StubServer.route("/api/pushlian/banner", GameHub::banner);
		StubServer.route("/api/pushlian/recommend", GameHub::recommend);
		StubServer.route("/api/client/gameinfo", GameHub::gameInfo);
		StubServer.route("/api/client/downloadurl", GameHub::downloadUrl);
		try {
			for (int gid = 1; gid <= NAMES.length; gid++) {
				final JSONObject g = new JSONObject();
				byte[] b = Media.apk("com.gamehub.game" + gid, NAMES[gid - 1], gid % 4 + 1, "1." + gid % 4 + ".0");
				JSONArray pics = new JSONArray();
				for (int i = 1; i <= 3; i++)
					pics.put(Media.image("game-" + gid + "-shot" + i, 320, 480));
				g.put("gid", gid).put("gameName", NAMES[gid - 1]).put("gameIcon", Media.image("game-" + gid + "-icon", 96, 96))
						.put("gameVersion", "1." + gid % 4 + ".0").put("bigCategory", CATEGORIES[gid % CATEGORIES.length])
						.put("description", "<p>" + NAMES[gid - 1] + "：" + CATEGORIES[gid % CATEGORIES.length] + "类游戏。</p>")
						.put("downNum", 0).put("size", b.length).put("score", 6 + gid % 5).put("pics", pics)
						.put("isNew", gid > NAMES.length - 3).put("isHot", gid % 3 == 1)
						.put("banner", Media.image("game-" + gid + "-banner", 720, 360));
				GAMES.add(g);
				StubServer.route("/download/game-" + gid + ".apk", r -> {
					if (r.header("Range") == null)
						synchronized (GAMES) {
							g.put("downNum", g.getInt("downNum") + 1);
						}
					return Media.file(r, b, Media.APK);
				});
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject game(Request r) {
		int gid = SdkAccount.num(r.param("gid"));
		return gid >= 1 && gid <= GAMES.size() ? GAMES.get(gid - 1) : null;
	}

	static Reply banner(Request r) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject g : GAMES)
			if (g.getBoolean("isHot"))
				a.put(new JSONObject().put("picUrl", g.getString("banner")).put("type", "game").put("resId", String.valueOf(g.getInt("gid"))));
		return Reply.ok(a);
	}

	static Reply recommend(Request r) throws Exception {
		int page = Math.max(1, SdkAccount.num(r.param("page"))), rows = SdkAccount.num(r.param("rows"));
		if (rows < 1 || rows > 50)
			rows = 10;
		JSONArray items = new JSONArray();
		synchronized (GAMES) {
			for (int i = (page - 1) * rows; i < Math.min(GAMES.size(), page * rows); i++) {
				JSONObject g = GAMES.get(i);
				JSONObject o = new JSONObject();
				for (String k : new String[] { "gid", "gameName", "gameIcon", "gameVersion", "downNum", "size", "isNew", "isHot" })
					o.put(k, g.get(k));
				items.put(o);
			}
		}
		return Reply.ok(new JSONObject().put("items", items).put("hasNext", page * rows < GAMES.size()));
	}

	static Reply gameInfo(Request r) throws Exception {
		JSONObject g = game(r);
		if (g == null)
			return Reply.fail(404, "游戏不存在");
		synchronized (GAMES) {
			return Reply.ok(new JSONObject(g.toString()));
		}
	}

	static Reply downloadUrl(Request r) throws Exception {
		JSONObject g = game(r);
		return g == null ? Reply.fail(404, "游戏不存在")
				: Reply.ok(new JSONObject().put("gid", g.getInt("gid")).put("downUrl", "http://api.gamehub.example/download/game-" + g.getInt("gid") + ".apk"));
	}
}
