// Replacement server, growth records: heights and weights that the baby's creator enters, milk and water from the brews the machine reported; paged lists and the last seven days' totals.
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GrowingApi {
	/** baby id and type ("3" height, "4" weight) to its records, newest first. */
	private static final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();
	private static int lastId;

	static void register() {
		StubServer.on("/api/growing/get_list", GrowingApi::list);
		StubServer.on("/api/growing/get_last_day", GrowingApi::lastDay);
		StubServer.on("/api/growing/create", GrowingApi::create);
	}

	private static JSONObject baby(Req r) throws Exception {
		UserApi.user(r);
		JSONObject b = BabyApi.baby(r.param("baby_id"));
		if (b == null)
			throw new StubServer.Fail("The baby does not exist");
		return b;
	}

	/** The baby's records of growing_type (1 milk, 2 water, 3 height, 4 weight), newest first. */
	private static List<JSONObject> records(Req r) throws Exception {
		String id = baby(r).getString("id"), type = r.param("growing_type");
		if (type.equals("1") || type.equals("2")) {
			List<JSONObject> brews = BrewApi.brews(id), list = new ArrayList<JSONObject>();
			for (int i = 0; i < brews.size(); i++)
				if (brews.get(i).getString("kind").equals(type.equals("1") ? "milk" : "water"))
					list.add(new JSONObject().put("id", String.valueOf(brews.size() - i))
							.put("growing_value", String.valueOf(brews.get(i).getInt("ml"))).put("create_time", String.valueOf(brews.get(i).getLong("time"))));
			return list;
		}
		if (!type.equals("3") && !type.equals("4"))
			throw new StubServer.Fail("Unknown growing type");
		List<JSONObject> list = records.get(id + ":" + type);
		return list == null ? new ArrayList<JSONObject>() : list;
	}

	private static JSONObject list(Req r) throws Exception {
		List<JSONObject> list = records(r);
		JSONObject b = baby(r);
		JSONArray page = r.page(list), a = new JSONArray();
		for (int i = 0; i < page.length(); i++)
			a.put(new JSONObject(page.getJSONObject(i).toString()).put("birthday_info", age(b, Long.parseLong(page.getJSONObject(i).getString("create_time")), r)));
		return StubServer.ok(a);
	}

	/** The baby's age on the day of time, in the request's language. */
	private static String age(JSONObject b, long time, Req r) {
		try {
			Period p = Period.between(LocalDate.parse(b.getString("birthday")), day(time));
			boolean zh = "zh".equals(r.param("language"));
			return (p.getYears() > 0 ? p.getYears() + (zh ? "岁" : p.getYears() > 1 ? " years " : " year ") : "")
					+ (p.getMonths() > 0 ? p.getMonths() + (zh ? "个月" : p.getMonths() > 1 ? " months " : " month ") : "")
					+ p.getDays() + (zh ? "天" : p.getDays() == 1 ? " day" : " days");
		} catch (Exception e) {
			return "";
		}
	}

	private static LocalDate day(long time) {
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** Each of the last seven days' total (oldest first, at the day's start), today's total and their daily average. */
	private static JSONObject lastDay(Req r) throws Exception {
		List<JSONObject> list = records(r);
		LocalDate today = LocalDate.now();
		JSONArray days = new JSONArray();
		long sum = 0, total = 0;
		for (int d = 6; d >= 0; d--) {
			LocalDate date = today.minusDays(d);
			total = 0;
			for (JSONObject o : list)
				if (day(Long.parseLong(o.getString("create_time"))).equals(date))
					total += Math.round(Double.parseDouble(o.getString("growing_value")));
			sum += total;
			days.put(new JSONObject().put("growing_value", String.valueOf(total))
					.put("create_time", String.valueOf(date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())));
		}
		return StubServer.ok(new JSONObject().put("average", String.valueOf(Math.round(sum / 7.0))).put("day_count", String.valueOf(total))
				.put("last_day", days));
	}

	/** A height or weight entered by the baby's creator; it becomes the baby's height or weight. */
	private static JSONObject create(Req r) throws Exception {
		JSONObject b = baby(r);
		String type = r.param("growing_type"), value = r.param("growing_value");
		if (!b.optString("create_user_id").equals(UserApi.user(r).optString("id")))
			throw new StubServer.Fail("Only the baby's creator may do this");
		if (!type.equals("3") && !type.equals("4"))
			throw new StubServer.Fail("Unknown growing type");
		if (!value.matches("\\d+(\\.\\d+)?") || Double.parseDouble(value) <= 0)
			throw new StubServer.Fail("Please enter a valid value");
		List<JSONObject> list = records(r);
		records.put(b.getString("id") + ":" + type, list);
		JSONObject o = new JSONObject().put("id", String.valueOf(++lastId)).put("growing_value", value)
				.put("create_time", String.valueOf(System.currentTimeMillis()));
		list.add(0, o);
		b.put(type.equals("3") ? "height" : "weight", value);
		return StubServer.ok(o);
	}
}
