// Replacement server, feedback area: /api/feedback/create stores the signed-in user's feedback (content required) with what came with it.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class FeedbackApi {
	/** The feedback received, oldest first: the sender's user_id and the fields sent. */
	public static final List<JSONObject> received = new ArrayList<JSONObject>();

	static void register() {
		StubServer.on("/api/feedback/create", FeedbackApi::create);
	}

	private static JSONObject create(Req r) throws Exception {
		JSONObject u = UserApi.user(r);
		if (r.param("content").trim().isEmpty())
			throw new StubServer.Fail("Please enter your feedback");
		JSONObject f = new JSONObject(r.params).put("user_id", u.getString("id"));
		f.remove("token");
		received.add(f);
		return StubServer.ok(null).put("info", "Thank you for your feedback");
	}
}
