// Replacement server, moment area: a baby's timeline (photo moments, and today's milk and water from the machine's brews), paged; comments and likes, each told to the baby's other users.
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MomentApi {
	private static final Map<String, JSONObject> moments = new LinkedHashMap<String, JSONObject>();
	/** Per moment id, oldest first; each holds its user_id. */
	private static final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>(),
			likes = new HashMap<String, List<JSONObject>>();
	private static int lastComment;

	static void register() {
		StubServer.on("/api/moment/create", MomentApi::create);
		StubServer.on("/api/moment/get_list", MomentApi::list);
		StubServer.on("/api/moment/get_info", r -> StubServer.ok(view(moment(r), UserApi.user(r), 0)));
		StubServer.on("/api/moment/get_comment_list", r -> StubServer.ok(r.page(comments(moment(r), Integer.MAX_VALUE))));
		StubServer.on("/api/moment/new_comment", MomentApi::comment);
		StubServer.on("/api/moment/get_interactive_list", r -> StubServer.ok(likes(moment(r), null)));
		StubServer.on("/api/moment/new_interactive", MomentApi::like);
	}

	/** The stored moment, or null. */
	static JSONObject moment(String id) {
		return moments.get(id);
	}

	/** The baby's photo moments, newest first. */
	static List<JSONObject> timeline(String babyId) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : moments.values())
			if (m.getString("baby_id").equals(babyId))
				list.add(0, m);
		return list;
	}

	/** The ids of the baby's users: its creator and the family linked to it. */
	static Set<String> members(String babyId) throws Exception {
		Set<String> ids = new LinkedHashSet<String>();
		JSONObject b = BabyApi.baby(babyId);
		if (b != null) {
			ids.add(b.getString("create_user_id"));
			ids.addAll(BabyApi.links.get(babyId));
		}
		return ids;
	}

	/** The request's baby_id when the caller is one of its users. */
	static String baby(Req r) throws Exception {
		if (!members(r.param("baby_id")).contains(UserApi.user(r).getString("id")))
			throw new StubServer.Fail("The baby does not exist");
		return r.param("baby_id");
	}

	/** The request's moment_id when the caller is one of its baby's users. */
	static JSONObject moment(Req r) throws Exception {
		JSONObject m = moments.get(r.param("moment_id"));
		if (m == null || !members(m.getString("baby_id")).contains(UserApi.user(r).getString("id")))
			throw new StubServer.Fail("The moment does not exist");
		return m;
	}

	private static String say(Req r, String en, String zh) {
		return "zh".equals(r.param("language")) ? zh : en;
	}

	private static JSONObject create(Req r) throws Exception {
		JSONObject u = UserApi.user(r);
		JSONArray photos = new JSONArray();
		for (String url : r.param("resources").split(","))
			if (!url.isEmpty())
				photos.put(new JSONObject().put("source", url).put("thumbnail", url));
		String id = String.valueOf(moments.size() + 1);
		JSONObject m = new JSONObject().put("id", id).put("baby_id", baby(r)).put("user_id", u.getString("id"))
				.put("moment_type", r.param("moment_type").isEmpty() ? "2" : r.param("moment_type")).put("message", r.param("message"))
				.put("baby_height", r.param("baby_height")).put("baby_weight", r.param("baby_weight")).put("resources", photos)
				.put("create_time", String.valueOf(System.currentTimeMillis()));
		moments.put(id, m);
		comments.put(id, new ArrayList<JSONObject>());
		likes.put(id, new ArrayList<JSONObject>());
		return StubServer.ok(view(m, u, 0));
	}

	private static JSONObject list(Req r) throws Exception {
		JSONObject u = UserApi.user(r);
		int n = r.param("comment_size").isEmpty() ? 0 : Integer.parseInt(r.param("comment_size"));
		String baby = baby(r);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : timeline(baby))
			list.add(view(m, u, n));
		brewsToday(r, baby, list);
		list.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("create_time")).reversed());
		return StubServer.ok(r.page(list));
	}

	/** Adds a moment of today's milk (type 4) and one of today's water (type 5), of the brews the machine reported for the baby. */
	private static void brewsToday(Req r, String baby, List<JSONObject> list) throws Exception {
		LocalDate today = LocalDate.now();
		for (int type = 4; type <= 5; type++) {
			String kind = type == 4 ? "milk" : "water";
			int times = 0, ml = 0;
			long last = 0;
			for (JSONObject b : BrewApi.brews(baby))
				if (kind.equals(b.getString("kind")) && Instant.ofEpochMilli(b.getLong("time")).atZone(ZoneId.systemDefault()).toLocalDate().equals(today)) {
					times++;
					ml += b.getInt("ml");
					last = Math.max(last, b.getLong("time"));
				}
			if (times > 0)
				list.add(new JSONObject().put("id", kind + "-" + today).put("baby_id", baby).put("moment_type", type)
						.put("create_time", String.valueOf(last)).put("message", say(r,
								(type == 4 ? "Milk" : "Water") + " today: " + ml + " ml in " + times + (times == 1 ? " bottle" : " bottles"),
								"今天喝" + (type == 4 ? "奶" : "水") + times + "次，共" + ml + "毫升")));
		}
	}

	/** The moment as user u sees it: its poster, likes (u's own apart) and its first n comments. */
	private static JSONObject view(JSONObject m, JSONObject u, int n) throws Exception {
		JSONObject poster = UserApi.byId.get(m.getString("user_id"));
		return new JSONObject(m.toString()).put("nickname", poster.optString("nickname")).put("avatar", poster.optString("avatar"))
				.put("interactive_list", likes(m, null)).put("user_interactive_list", likes(m, u.getString("id")))
				.put("comment_list", new JSONArray(comments(m, n)));
	}

	private static List<JSONObject> comments(JSONObject m, int n) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : comments.get(m.getString("id"))) {
			if (list.size() >= n)
				break;
			JSONObject u = UserApi.byId.get(c.getString("user_id")), v = new JSONObject(c.toString());
			list.add(v.put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar")));
			JSONObject to = UserApi.byId.get(c.optString("reply_user_id"));
			if (to != null)
				v.put("reply_user", new JSONObject().put("id", to.getString("id")).put("nickname", to.optString("nickname"))
						.put("avatar", to.optString("avatar")));
		}
		return list;
	}

	/** The moment's likes, or only those of user id when it is given. */
	private static JSONArray likes(JSONObject m, String id) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject l : likes.get(m.getString("id")))
			if (id == null || id.equals(l.getString("user_id")))
				a.put(new JSONObject(l.toString()).put("avatar", UserApi.byId.get(l.getString("user_id")).optString("avatar")));
		return a;
	}

	private static JSONObject comment(Req r) throws Exception {
		JSONObject m = moment(r), u = UserApi.user(r), c = new JSONObject();
		if (r.param("content").trim().isEmpty())
			throw new StubServer.Fail(say(r, "Please write a comment", "请输入评论内容"));
		if (!r.param("reply_id").isEmpty()) {
			for (JSONObject other : comments.get(m.getString("id")))
				if (other.getString("id").equals(r.param("reply_id")))
					c.put("reply_user_id", other.getString("user_id"));
			if (!c.has("reply_user_id"))
				throw new StubServer.Fail(say(r, "The comment does not exist", "评论不存在"));
		}
		c.put("id", String.valueOf(++lastComment)).put("moment_id", m.getString("id")).put("user_id", u.getString("id"))
				.put("content", r.param("content")).put("create_time", String.valueOf(System.currentTimeMillis()));
		comments.get(m.getString("id")).add(c);
		NotifyApi.send(members(m.getString("baby_id")), u, m, r.param("content"));
		List<JSONObject> one = comments(m, Integer.MAX_VALUE);
		return StubServer.ok(one.get(one.size() - 1));
	}

	/** A like of the same kind by the same user is taken back (code 0); else it is added (code 1). */
	private static JSONObject like(Req r) throws Exception {
		JSONObject m = moment(r), u = UserApi.user(r);
		String action = r.param("interactive_action");
		if (!action.matches("[123]"))
			throw new StubServer.Fail(say(r, "Unknown action", "未知的互动"));
		JSONObject l = new JSONObject().put("user_id", u.getString("id")).put("interactive_action", Integer.parseInt(action));
		List<JSONObject> list = likes.get(m.getString("id"));
		for (JSONObject old : list)
			if (old.toString().equals(l.toString())) {
				list.remove(old);
				return StubServer.ok(l.put("code", 0).put("avatar", u.optString("avatar")));
			}
		list.add(0, l);
		String[] en = { "liked this moment", "sent a kiss", "sent a hug" }, zh = { "赞了这条动态", "亲了一下", "抱了一下" };
		int i = Integer.parseInt(action) - 1;
		NotifyApi.send(members(m.getString("baby_id")), u, m, say(r, en[i], zh[i]));
		return StubServer.ok(new JSONObject(l.toString()).put("code", 1).put("avatar", u.optString("avatar")));
	}
}
