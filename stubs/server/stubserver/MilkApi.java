// Replacement server, milk powders: a small catalogue of its own, searched by text (paged by pid and page_size) and looked up by barcode (sku).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class MilkApi {
	private static final String[][] BRANDS = { { "Meadowa", "Gold" }, { "Nordlac", "Comfort" }, { "Babilac", "Premium" },
			{ "Cremio", "Organic" }, { "Lactiva", "Sensitive" } };
	private static final List<JSONObject> catalogue = new ArrayList<JSONObject>();

	static void register() {
		StubServer.on("/api/milk/search", MilkApi::search);
		StubServer.on("/api/milk/query", MilkApi::query);
	}

	// Each brand's stages 1 to 3: warmer, more water and more powder (grams for that water) as the baby grows.
	private static List<JSONObject> catalogue() throws Exception {
		if (catalogue.isEmpty())
			for (int b = 0; b < BRANDS.length; b++)
				for (int s = 1; s <= 3; s++)
					catalogue.add(new JSONObject().put("sku", String.format("69012345%03d%02d", b, s)).put("name", BRANDS[b][0])
							.put("series", BRANDS[b][1]).put("segments", "Stage " + s).put("min_temp", 35 + 5 * s + b)
							.put("max_temp", 45 + 5 * s).put("min_water", 60 * s).put("max_water", 90 + 50 * s)
							.put("min_milk", 8 * s + b).put("max_milk", 13 * s + 2 * b));
		return catalogue;
	}

	private static JSONObject search(Req r) throws Exception {
		UserApi.user(r);
		String text = r.param("search").toLowerCase(Locale.ROOT);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : catalogue())
			if ((m.getString("name") + " " + m.getString("series") + " " + m.getString("segments")).toLowerCase(Locale.ROOT).contains(text))
				found.add(m);
		return StubServer.ok(r.page(found));
	}

	private static JSONObject query(Req r) throws Exception {
		UserApi.user(r);
		for (JSONObject m : catalogue())
			if (m.getString("sku").equals(r.param("sku")))
				return StubServer.ok(m);
		throw new StubServer.Fail("No milk powder has this barcode");
	}

}
