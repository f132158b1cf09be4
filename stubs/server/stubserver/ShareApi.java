// Replacement server, share area: links to one moment or to a baby's whole timeline (a private one behind a question), and the web pages they open.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShareApi {
	private static final String SITE = "http://203.0.113.1:805/share/";
	/** Link key to what it shows: a moment id or a baby id, and the question guarding it. */
	private static final Map<String, JSONObject> links = new HashMap<String, JSONObject>();

	static void register() {
		StubServer.on("/api/share/moment", r -> {
			JSONObject m = MomentApi.moment(r);
			return link(new JSONObject().put("moment", m.getString("id")).put("baby", m.getString("baby_id")));
		});
		StubServer.on("/api/share/moment_axis", ShareApi::timeline);
		StubServer.on("/share/", ShareApi::page);
	}

	private static JSONObject link(JSONObject what) throws Exception {
		String key = UUID.randomUUID().toString().replace("-", "");
		links.put(key, what);
		return StubServer.ok(new JSONObject().put("url", SITE + key));
	}

	/** A private timeline needs both a question and its answer. */
	private static JSONObject timeline(Req r) throws Exception {
		String baby = MomentApi.baby(r), q = r.param("question"), a = r.param("answer");
		if (q.isEmpty() != a.isEmpty())
			throw new StubServer.Fail("zh".equals(r.param("language")) ? "请选择问题并填写答案" : "Please pick a question and answer it");
		return link(new JSONObject().put("baby", baby).put("question", q).put("answer", a));
	}

	/** The page of a link; a private one shows its question until the answer parameter is right. */
	private static JSONObject page(Req r) throws Exception {
		JSONObject what = links.get(r.path.substring(r.path.lastIndexOf('/') + 1));
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		if (what == null) {
			r.send(404, "text/html; charset=utf-8", html.append("Not found</title></head><body>This link is no longer shared.</body></html>")
					.toString().getBytes(StandardCharsets.UTF_8));
			return null;
		}
		List<JSONObject> shown = new ArrayList<JSONObject>();
		if (what.has("moment"))
			shown.add(MomentApi.moment(what.getString("moment")));
		else
			shown = MomentApi.timeline(what.getString("baby"));
		JSONObject baby = BabyApi.baby(what.getString("baby"));
		html.append(esc(baby == null ? "" : baby.optString("name"))).append("</title></head><body>");
		if (!what.optString("answer").isEmpty() && !what.getString("answer").equals(r.param("answer"))) {
			html.append("<form><p>").append(esc(what.getString("question"))).append("</p><input name=\"answer\"><button>OK</button></form>");
		} else {
			for (JSONObject m : shown) {
				html.append("<div class=\"moment\"><p>").append(esc(m.getString("message"))).append("</p>");
				JSONArray photos = m.getJSONArray("resources");
				for (int i = 0; i < photos.length(); i++)
					html.append("<img src=\"").append(esc(photos.getJSONObject(i).getString("source"))).append("\">");
				html.append("</div>");
			}
		}
		r.send(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
