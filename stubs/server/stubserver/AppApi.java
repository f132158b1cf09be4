// Replacement server, app area: /api/app/version answers the newest version, the one system property stubserver.appVersion holds (none set: an empty answer), and /app/ serves that version's apk.
package stubserver;

import org.json.JSONObject;

public final class AppApi {
	private static final String HOST = "http://203.0.113.1:805";
	/** The apk of the version: 100 KB. */
	private static final byte[] FILE = new byte[100 * 1024];

	static void register() {
		StubServer.on("/api/app/version", AppApi::version);
		StubServer.on("/app/", AppApi::apk);
	}

	private static String version() {
		return System.getProperty("stubserver.appVersion", "");
	}

	private static JSONObject version(Req r) throws Exception {
		String v = version();
		if (v.isEmpty())
			return StubServer.ok(new JSONObject());
		return StubServer.ok(new JSONObject().put("version", v).put("url", HOST + "/app/moodo-" + v + ".apk")
				.put("file_size", String.valueOf(FILE.length)).put("note", "").put("is_sure", "0"));
	}

	private static JSONObject apk(Req r) throws Exception {
		String v = version();
		if (v.isEmpty() || !r.path.equals("/app/moodo-" + v + ".apk"))
			r.send(404, "text/plain", new byte[0]);
		else
			r.send(200, "application/vnd.android.package-archive", FILE);
		return null;
	}
}
