// Replacement server, user area: verification codes (sent to the console, as an SMS gateway would), sign-in by mobile or third-party account, user info, profile and sign-out.
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public final class UserApi {
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, JSONObject> byMobile = new HashMap<String, JSONObject>(),
			byOauth = new HashMap<String, JSONObject>(), byToken = new HashMap<String, JSONObject>();
	/** Every user, by id. */
	static final Map<String, JSONObject> byId = new HashMap<String, JSONObject>();
	private static final Random random = new Random();
	private static int lastId;

	static void register() {
		StubServer.on("/api/user/login", UserApi::login);
		StubServer.on("/api/user/get_user_info", r -> StubServer.ok(user(r)));
		StubServer.on("/api/user/profile", UserApi::profile);
		StubServer.on("/api/user/logout", UserApi::logout);
	}

	/** The user that the request's token belongs to; the request is refused when the token is not signed in. */
	public static JSONObject user(Req r) throws StubServer.Fail {
		JSONObject u = byToken.get(r.param("token"));
		if (u == null)
			throw new StubServer.Fail("Please sign in again");
		return u;
	}

	private static JSONObject login(Req r) throws Exception {
		String mobile = r.param("mobile"), oauth = r.param("oauth_type") + ":" + r.param("oauth_key");
		if ("get_verify_code".equals(r.param("act"))) {
			if (mobile.isEmpty())
				throw new StubServer.Fail("Please enter the mobile number");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("SMS to " + mobile + ": your verification code is " + code);
			return StubServer.ok(null);
		}
		JSONObject u;
		if (!mobile.isEmpty()) {
			if (!r.param("verify_code").equals(codes.get(mobile)))
				throw new StubServer.Fail("Wrong verification code");
			codes.remove(mobile);
			u = byMobile.get(mobile);
			if (u == null)
				byMobile.put(mobile, u = create(r).put("mobile", mobile));
		} else if (r.param("oauth_key").isEmpty()) {
			throw new StubServer.Fail("Please enter the mobile number");
		} else if ((u = byOauth.get(oauth)) == null) {
			// An unknown third-party account signs up only with its user info; else it binds a mobile first.
			if (r.param("userInfo").isEmpty())
				throw new StubServer.Fail("Please bind a mobile number");
			u = create(r);
		}
		if (!r.param("oauth_key").isEmpty())
			byOauth.put(oauth, u);
		String token = UUID.randomUUID().toString().replace("-", "");
		byToken.put(token, u);
		u.put("user_token", token).put("last_login_time", String.valueOf(System.currentTimeMillis())).put("last_login_ip", r.remote);
		return StubServer.ok(u);
	}

	private static JSONObject create(Req r) throws Exception {
		JSONObject u = new JSONObject().put("id", String.valueOf(++lastId)).put("mobile", "").put("nickname", "").put("avatar", "")
				.put("sex", "").put("register_ip", r.remote).put("register_time", String.valueOf(System.currentTimeMillis()));
		byId.put(u.getString("id"), u);
		return u;
	}

	private static JSONObject profile(Req r) throws Exception {
		JSONObject u = user(r);
		for (String k : new String[] { "nickname", "sex", "avatar" })
			if (r.params.containsKey(k))
				u.put(k, r.param(k));
		return StubServer.ok(u);
	}

	private static JSONObject logout(Req r) throws Exception {
		user(r);
		byToken.remove(r.param("token"));
		return StubServer.ok(null);
	}
}
