// Replacement for the app's servers (backend, upload server, IP look-up): one in-memory HTTP server on loopback that the JVM's proxy setting sends every request to.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
	/** An endpoint: answers a request with a JSONObject, or with null after sending its own reply. */
	public interface Handler {
		JSONObject handle(Req req) throws Exception;
	}

	/** Thrown by a handler to refuse a request with the backend's error status and this message. */
	public static final class Fail extends Exception {
		public Fail(String info) {
			super(info);
		}
	}

	private static final Map<String, Handler> routes = new HashMap<String, Handler>();
	private static HttpServer server;

	/** Serves path (a trailing '/' serves everything below it) on any host. */
	public static void on(String path, Handler h) {
		on("", path, h);
	}

	/** Serves path on one host only, for paths that two servers share. */
	public static void on(String host, String path, Handler h) {
		routes.put(host + path, h);
	}

	/** Starts the server on 127.0.0.1 at port http.proxyPort; does nothing if it runs already (here or in another class loader). */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18805)), 0);
		} catch (BindException e) {
			if (Boolean.getBoolean("stubserver.running"))
				return;
			// Another program holds the port: serve on a free one and point the proxy setting there.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
		System.setProperty("stubserver.running", "true");
		Routes.register();
		server.createContext("/", StubServer::serve);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stubserver on 127.0.0.1:" + Integer.getInteger("http.proxyPort", 18805));
	}

	public static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("status", "1").put("info", "ok").putOpt("data", data);
	}

	private static Handler find(String host, String path) {
		for (String p = path; p.length() > 0; p = p.substring(0, p.lastIndexOf('/', p.length() - 2) + 1)) {
			Handler h = routes.get(host + p);
			if (h == null)
				h = routes.get(p);
			if (h != null)
				return h;
		}
		return null;
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			Req req = new Req(ex);
			Handler h = find(req.host, req.path);
			if (h == null) {
				System.out.println("stubserver: no endpoint for " + ex.getRequestURI());
				req.send(404, "text/plain", "no endpoint".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject reply;
			try {
				synchronized (StubServer.class) {
					reply = h.handle(req);
				}
			} catch (Fail f) {
				reply = new JSONObject().put("status", "0").put("info", f.getMessage());
			}
			if (reply != null)
				req.send(200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
