// Replacement server, notice area: the message center's notices of comments and likes on a baby's moments, counted, listed, marked read.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotifyApi {
	/** Newest first; each holds its receiver's user_id and the actor's user object under "actor". */
	private static final List<JSONObject> notices = new ArrayList<JSONObject>();

	static void register() {
		StubServer.on("/api/notify/get_count", r -> StubServer.ok(mine(r).size()));
		StubServer.on("/api/notify/get_list", r -> StubServer.ok(r.page(mine(r))));
		StubServer.on("/api/notify/read_notify", NotifyApi::read);
	}

	/** Tells each of the users, but the actor, what the actor did to the moment. */
	static void send(Iterable<String> users, JSONObject actor, JSONObject moment, String message) throws Exception {
		JSONArray photos = moment.getJSONArray("resources");
		for (String user : users)
			if (!user.equals(actor.getString("id")))
				notices.add(0, new JSONObject().put("id", String.valueOf(notices.size() + 1)).put("user_id", user).put("actor", actor)
						.put("moment_id", moment.getString("id")).put("message", message).put("is_read", "0")
						.put("cover_image", photos.length() > 0 ? photos.getJSONObject(0).getString("thumbnail") : "")
						.put("create_time", String.valueOf(System.currentTimeMillis())));
	}

	/** The caller's notices, those of the request's is_read only when it names one, as the app reads them. */
	private static List<JSONObject> mine(Req r) throws Exception {
		String me = UserApi.user(r).getString("id"), read = r.param("is_read");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject n : notices)
			if (n.getString("user_id").equals(me) && (read.isEmpty() || read.equals(n.getString("is_read")))) {
				JSONObject a = n.getJSONObject("actor");
				list.add(new JSONObject(n, new String[] { "id", "moment_id", "message", "cover_image", "create_time", "is_read" })
						.put("nickname", a.optString("nickname")).put("avatar", a.optString("avatar")));
			}
		return list;
	}

	private static JSONObject read(Req r) throws Exception {
		String me = UserApi.user(r).getString("id");
		for (JSONObject n : notices)
			if (n.getString("id").equals(r.param("notify_id")) && n.getString("user_id").equals(me)) {
				n.put("is_read", "1");
				return StubServer.ok(null);
			}
		throw new StubServer.Fail("The notice does not exist");
	}
}
