/*
 * STAND-IN, not the product's code: a small local replacement for the vendor's back-end servers
 * (SDK accounts and payment, portal/client API, billing, campaign, game hub, proxy-node discovery,
 * the online probe and the download hosts). It keeps all state in memory and computes every reply
 * from what the requests sent. stubs/hosts points the fixed host names at 127.0.0.1.
 * Start it alone: java -cp <test class path> stubserver.StubServer
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class StubServer {

	/** One route's handler. */
	public interface Route {
		Reply handle(Request r) throws Exception;
	}

	/** A request as the handlers see it: query and form fields merged into params. */
	public static final class Request {
		public String host, path;
		/** Socket addresses of the caller and of this server (host part only), and this server's port. */
		public String remote, local;
		public int port;
		/** True only for a call that another route made in-process through dispatch (never from the network). */
		public boolean internal;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, String> headers = new LinkedHashMap<String, String>();
		public byte[] body = new byte[0];

		public String param(String name) {
			return params.get(name);
		}

		/** A header by name, case-insensitive. */
		public String header(String name) {
			for (Map.Entry<String, String> e : headers.entrySet())
				if (e.getKey().equalsIgnoreCase(name))
					return e.getValue();
			return null;
		}
	}

	/** A reply: HTTP code, content type, extra headers and body. */
	public static final class Reply {
		public int code = 200;
		public String contentType = "application/json; charset=utf-8";
		public final Map<String, String> headers = new LinkedHashMap<String, String>();
		public byte[] body = new byte[0];

		public static Reply raw(int code, String contentType, byte[] body) {
			Reply r = new Reply();
			r.code = code;
			r.contentType = contentType;
			r.body = body;
			return r;
		}

		/** The vendor's envelope: {"status":..,"message":..,"data":..}. */
		public static Reply envelope(int status, String message, Object data) {
			JSONObject o = new JSONObject();
			try {
				o.put("status", status);
				o.put("message", message == null ? "" : message);
				o.put("data", data == null ? JSONObject.NULL : data);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return raw(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}

		public static Reply ok(Object data) {
			return envelope(200, "ok", data);
		}

		public static Reply fail(int status, String message) {
			return envelope(status, message, null);
		}

		/** A JSON body as it is (e.g. an unwrapped reply, or an envelope with a code). */
		public static Reply json(JSONObject o) {
			return raw(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Ports that the app's URLs use. */
	static final int[] PORTS = { 80, 82, 9527, 9528 };

	private static final Map<String, Route> ROUTES = new ConcurrentHashMap<String, Route>();
	private static final Map<String, Route> HOST_ROUTES = new ConcurrentHashMap<String, Route>();
	private static boolean started;

	/** Registers a handler for a path on any host. */
	public static void route(String path, Route r) {
		ROUTES.put(path, r);
	}

	/** Registers a handler for every path of one host (e.g. the online probe). */
	public static void hostRoute(String host, Route r) {
		HOST_ROUTES.put(host, r);
	}

	public static synchronized void start() throws IOException {
		if (started)
			return;
		Routes.registerAll();
		for (int port : PORTS) {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			s.createContext("/", StubServer::serve);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		started = true;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server listening on 127.0.0.1 ports 80, 82, 9527, 9528");
	}

	/** The time in epoch seconds. */
	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Prints what a user of the start command must see, e.g. an SMS code. */
	public static void log(String line) {
		System.out.println("[stand-in] " + line);
	}

	private static void serve(HttpExchange ex) throws IOException {
		Request r = new Request();
		try {
			r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
			r.local = ex.getLocalAddress().getAddress().getHostAddress();
			r.port = ex.getLocalAddress().getPort();
			String host = ex.getRequestHeaders().getFirst("Host");
			r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
			r.path = ex.getRequestURI().getRawPath();
			for (Map.Entry<String, java.util.List<String>> e : ex.getRequestHeaders().entrySet())
				r.headers.put(e.getKey(), e.getValue().get(0));
			r.body = readAll(ex.getRequestBody());
			parseForm(ex.getRequestURI().getRawQuery(), r.params);
			String ct = r.header("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
			send(ex, dispatch(r));
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, Reply.raw(500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8)));
		}
	}

	/** Answers a request with the route for its host or path; routes also call it in-process (internal). */
	static Reply dispatch(Request r) throws Exception {
		Route route = HOST_ROUTES.get(r.host);
		if (route == null)
			route = ROUTES.get(r.path);
		return route == null ? Reply.raw(404, "text/plain", ("no route " + r.path).getBytes(StandardCharsets.UTF_8))
				: route.handle(r);
	}

	private static void send(HttpExchange ex, Reply reply) throws IOException {
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		for (Map.Entry<String, String> h : reply.headers.entrySet())
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(reply.code, head || reply.body.length == 0 ? -1 : reply.body.length);
		if (!head && reply.body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(reply.body);
			os.close();
		}
		ex.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0)
			bo.write(b, 0, n);
		return bo.toByteArray();
	}

	/** Splits k=v&k=v, decoding each side as UTF-8; a value without '=' is empty. */
	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}
}
