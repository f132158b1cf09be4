// Replacement server, baby area: babies created, edited, listed, deleted; shared by a QR of their share data, linked and unlinked by family; bound to machines; each user's current baby in the user's baby_info.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BabyApi {
	private static final String HOST = "203.0.113.10";
	private static final Map<String, JSONObject> babies = new LinkedHashMap<String, JSONObject>();
	/** baby id to the ids of the family linked to it. */
	static final Map<String, Set<String>> links = new HashMap<String, Set<String>>();
	/** user id to current baby id; did to baby id; share data to baby id. */
	private static final Map<String, String> current = new HashMap<String, String>(), devices = new HashMap<String, String>(),
			shares = new HashMap<String, String>();
	private static int lastId;

	static void register() {
		StubServer.on("/api/baby/create", BabyApi::create);
		StubServer.on("/api/baby/update", BabyApi::update);
		StubServer.on("/api/baby/get_list", BabyApi::list);
		StubServer.on("/api/baby/get_info", r -> StubServer.ok(view(visible(r), UserApi.user(r), r)));
		StubServer.on("/api/baby/delete", BabyApi::delete);
		StubServer.on("/api/baby/share_qr", BabyApi::shareQr);
		StubServer.on(HOST, "/api/baby/qr/", BabyApi::qrImage);
		StubServer.on("/api/baby/bind_link", BabyApi::bindLink);
		StubServer.on("/api/baby/unbind_link", BabyApi::unbindLink);
		StubServer.on("/api/baby/bind_device", BabyApi::bindDevice);
	}

	/** The stored baby (its fields as create stored them), or null. */
	public static JSONObject baby(String id) {
		return babies.get(id);
	}

	/** The id of the baby that the machine did is bound to, or null. */
	public static String babyOfDevice(String did) {
		return devices.get(did);
	}

	/** The request's baby_id, when the caller created or linked it. */
	private static JSONObject visible(Req r) throws Exception {
		JSONObject b = babies.get(r.param("baby_id")), u = UserApi.user(r);
		if (b == null || !sees(b, u))
			throw new StubServer.Fail("The baby does not exist");
		return b;
	}

	private static JSONObject own(Req r) throws Exception {
		JSONObject b = visible(r);
		if (!mine(b, UserApi.user(r)))
			throw new StubServer.Fail("Only the baby's creator may do this");
		return b;
	}

	private static boolean mine(JSONObject b, JSONObject u) {
		return b.optString("create_user_id").equals(u.optString("id"));
	}

	private static boolean sees(JSONObject b, JSONObject u) {
		return mine(b, u) || links.get(b.optString("id")).contains(u.optString("id"));
	}

	/** The baby as user u sees it: its permission, creator, milk and water made for it (ml), and age in the request's language. */
	private static JSONObject view(JSONObject b, JSONObject u, Req r) throws Exception {
		JSONObject v = new JSONObject(b.toString()), c = UserApi.byId.get(b.getString("create_user_id"));
		int milk = 0, water = 0;
		for (JSONObject brew : BrewApi.brews(b.getString("id")))
			if (brew.getString("kind").equals("milk"))
				milk += brew.getInt("ml");
			else
				water += brew.getInt("ml");
		v.put("milk_count", String.valueOf(milk)).put("water_count", String.valueOf(water));
		v.put("permission", mine(b, u) ? "create" : "link").put("baby_creator", c.optString("nickname"))
				.put("user_info", new JSONObject().put("id", c.optString("id")).put("nickname", c.optString("nickname"))
						.put("avatar", c.optString("avatar")).put("sex", c.optString("sex")));
		try {
			Period p = Period.between(LocalDate.parse(b.getString("birthday")), LocalDate.now());
			boolean zh = "zh".equals(r.param("language"));
			String age = (p.getYears() > 0 ? p.getYears() + (zh ? "岁" : p.getYears() > 1 ? " years " : " year ") : "")
					+ (p.getMonths() > 0 ? p.getMonths() + (zh ? "个月" : p.getMonths() > 1 ? " months " : " month ") : "")
					+ (p.getDays() > 0 || p.toTotalMonths() == 0 ? p.getDays() + (zh ? "天" : p.getDays() == 1 ? " day" : " days") : "");
			v.put("birthday_info", age.trim());
		} catch (RuntimeException e) {
			v.put("birthday_info", "");
		}
		return v;
	}

	/** Puts each user's current baby (or none) into the user's baby_info, as get_user_info and login reply it. */
	private static void refresh(Req r) throws Exception {
		for (JSONObject u : UserApi.byId.values()) {
			String id = u.getString("id"), b = current.get(id);
			if (b != null && (!babies.containsKey(b) || !sees(babies.get(b), u)))
				b = null;
			for (JSONObject other : babies.values())
				if (b == null && sees(other, u))
					b = other.getString("id");
			if (b == null) {
				current.remove(id);
				u.remove("baby_info");
			} else {
				current.put(id, b);
				u.put("baby_info", view(babies.get(b), u, r));
			}
		}
	}

	private static JSONObject create(Req r) throws Exception {
		JSONObject u = UserApi.user(r);
		if (r.param("name").isEmpty())
			throw new StubServer.Fail("Please enter the baby's name");
		String id = String.valueOf(++lastId);
		JSONObject b = new JSONObject().put("id", id).put("create_user_id", u.getString("id")).put("height", "0").put("weight", "0").put("picture", "");
		for (String k : new String[] { "name", "sex", "birthday", "relations", "avatar" })
			b.put(k, r.param(k));
		babies.put(id, b);
		links.put(id, new LinkedHashSet<String>());
		refresh(r);
		return StubServer.ok(view(b, u, r));
	}

	private static JSONObject update(Req r) throws Exception {
		JSONObject b = own(r);
		for (String k : new String[] { "name", "sex", "birthday", "relations", "avatar" })
			if (r.params.containsKey(k))
				b.put(k, r.param(k));
		refresh(r);
		return StubServer.ok(view(b, UserApi.user(r), r));
	}

	private static JSONObject list(Req r) throws Exception {
		JSONObject u = UserApi.user(r);
		JSONArray a = new JSONArray();
		for (JSONObject b : babies.values())
			if (sees(b, u))
				a.put(view(b, u, r));
		return StubServer.ok(a);
	}

	private static JSONObject delete(Req r) throws Exception {
		String id = own(r).getString("id");
		babies.remove(id);
		links.remove(id);
		shares.values().remove(id);
		devices.values().removeIf(id::equals);
		refresh(r);
		return StubServer.ok(null).put("info", "The baby was deleted");
	}

	/** The share QR's address; the share data stays the same for a baby, so a printed code keeps working. */
	private static JSONObject shareQr(Req r) throws Exception {
		String id = visible(r).getString("id"), data = null;
		for (Map.Entry<String, String> e : shares.entrySet())
			if (e.getValue().equals(id))
				data = e.getKey();
		if (data == null)
			shares.put(data = "moodo-baby:" + UUID.randomUUID().toString().replace("-", ""), id);
		return StubServer.ok(new JSONObject().put("url", "http://" + HOST + ":805/api/baby/qr/" + data.substring(11) + ".png"));
	}

	private static JSONObject qrImage(Req r) throws Exception {
		String data = "moodo-baby:" + r.path.replaceFirst(".*/(\\w+)\\.png$", "$1");
		if (!shares.containsKey(data)) {
			r.send(404, "text/plain", new byte[0]);
			return null;
		}
		BitMatrix m = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		r.send(200, "image/png", out.toByteArray());
		return null;
	}

	private static JSONObject bindLink(Req r) throws Exception {
		JSONObject u = UserApi.user(r), b = babies.get(String.valueOf(shares.get(r.param("share_data"))));
		if (b == null)
			throw new StubServer.Fail("This QR code is not a baby's share code");
		if (mine(b, u))
			throw new StubServer.Fail("This is your own baby");
		links.get(b.getString("id")).add(u.getString("id"));
		refresh(r);
		return StubServer.ok(view(b, u, r));
	}

	private static JSONObject unbindLink(Req r) throws Exception {
		JSONObject b = visible(r);
		if (!links.get(b.getString("id")).remove(UserApi.user(r).getString("id")))
			throw new StubServer.Fail("The baby is not linked");
		refresh(r);
		return StubServer.ok(null).put("info", "The baby was unlinked");
	}

	private static JSONObject bindDevice(Req r) throws Exception {
		JSONObject b = visible(r);
		if (r.param("did").isEmpty())
			throw new StubServer.Fail("No device given");
		devices.put(r.param("did"), b.getString("id"));
		return StubServer.ok(null);
	}
}
