/*
 * STAND-IN, not the product's code: the proxy-node discovery of the stand-in server (config server on ports
 * 9527/9528, then the node server node.vendor.example:80). Replies are unwrapped JSON, status 0 = success.
 * The stand-in runs one network node; its record also answers /api2/client/proxynodeinfo (see Portal).
 */
package stubserver;

import static stubserver.StubServer.now;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Reply;

final class NodeDiscovery {

	static final String CODE = "xy-node-1", NODE_HOST = "node.vendor.example", MEDIA_HOST = "media.vendor.example";
	private static final long STARTED = now();

	static void register() {
		StubServer.route("/api/network/get_cfgserver", r -> reply("", NODE_HOST));
		StubServer.route("/api/network/get_node_cfg", r -> reply(CODE, NODE_HOST));
		StubServer.route("/api/network/get_service_info", r -> "webfs".equals(r.param("service")) ? reply(CODE, MEDIA_HOST)
				: Reply.json(new JSONObject().put("status", 1).put("msg", "unknown service " + r.param("service"))));
	}

	/** A ProxyNodeInfo naming one server (port 80, not public, so the app may cache the config server). */
	static Reply reply(String node, String host) throws Exception {
		JSONObject ip = new JSONObject().put("server_ip", host).put("server_port", 80).put("update_time", STARTED)
				.put("isPublic", 0);
		return Reply.json(new JSONObject().put("status", 0).put("proxy_node", node).put("server_ips", new JSONArray().put(ip)));
	}

	/** The NetworkNode record of a node code, or null for an unknown code. */
	static JSONObject node(String code) throws Exception {
		if (!CODE.equals(code))
			return null;
		return new JSONObject().put("id", 1).put("code", CODE).put("name", "小鱼联测试网点").put("alias", "测试网点")
				.put("address", "stand-in network").put("saleContact", "stand-in").put("salePhone", "000-0000000")
				.put("saleAddress", "stand-in network").put("serviceqq", "10000").put("qqGroup", "10000")
				.put("customerPhone", "000-0000000");
	}
}
