// Replacement server, articles area: categories, articles (newest first) paged and filtered by category, an article's detail, and the page and cover that an article's url and cover_image name.
package stubserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NewsApi {
	private static final String SITE = "http://203.0.113.10:805/news/";
	/** id, parent id ("0": top level), name, cover colour. */
	private static final String[][] CATEGORIES = { { "1", "0", "Feeding", "F4A261" }, { "2", "0", "Sleep", "7B9ACC" },
			{ "3", "0", "Growth", "8CC084" } };
	/** In publishing order, id = index + 1: category, title, summary, text. */
	private static final String[][] ARTICLES = {
			{ "1", "How much milk does a newborn need", "A guide by weight and age.", "Most newborns take 60 to 90 ml a feed, every three hours." },
			{ "2", "A bedtime routine that works", "Bath, feed, song, bed.", "The same steps each night tell the baby that sleep comes next." },
			{ "3", "Growth charts explained", "What the percentiles mean.", "A steady line matters more than a high one." },
			{ "1", "Water temperature for formula", "Why 70 degrees.", "Water at 70 degrees makes the powder safe; cool the bottle to body heat before feeding." },
			{ "2", "Naps in the first year", "From five naps to two.", "Naps merge slowly; follow the baby's tired signs rather than the clock." },
			{ "3", "Weighing your baby at home", "Scales, clothes and timing.", "Weigh at the same time of day, before a feed, in the same clothes." },
			{ "1", "Switching formula brands", "Mix old and new over a week.", "Change gradually so the baby's stomach can adjust." },
			{ "2", "Night waking after six months", "Hunger or habit?", "A baby who feeds well by day often needs no night feed." },
			{ "3", "Teething and appetite", "Why feeds drop for a few days.", "Sore gums make sucking hurt; cool teething rings help." },
			{ "1", "Cleaning bottles and teats", "Wash, rinse, sterilise.", "Sterilise everything until the baby is a year old." },
			{ "2", "Safe sleep positions", "On the back, in a clear cot.", "Keep pillows and soft toys out of the cot." },
			{ "3", "First solid foods", "Start with one smooth food.", "Offer one new food at a time, a few days apart." } };
	private static final int[] reads = new int[ARTICLES.length];

	static {
		for (int i = 0; i < reads.length; i++)
			reads[i] = 40 + i * 17 % 90;
	}

	static void register() {
		StubServer.on("/api/news/get_category_list", NewsApi::categories);
		StubServer.on("/api/news/get_list", NewsApi::list);
		StubServer.on("/api/news/get_info", NewsApi::info);
		StubServer.on("/news/", NewsApi::page);
		StubServer.on("/news/cover/", NewsApi::cover);
	}

	/** The categories under category_id (the top level when none is sent). */
	private static JSONObject categories(Req r) throws Exception {
		UserApi.user(r);
		String parent = r.params.containsKey("category_id") ? r.param("category_id") : "0";
		JSONArray data = new JSONArray();
		for (String[] c : CATEGORIES)
			if (c[1].equals(parent))
				data.put(new JSONObject().put("id", c[0]).put("parent_id", c[1]).put("name", c[2]));
		return StubServer.ok(data);
	}

	/** Page pid (from 1) of page_size articles, newest first, of category_id when it is sent. */
	private static JSONObject list(Req r) throws Exception {
		UserApi.user(r);
		List<JSONObject> data = new ArrayList<JSONObject>();
		for (int i = ARTICLES.length - 1; i >= 0; i--)
			if (r.param("category_id").isEmpty() || r.param("category_id").equals(ARTICLES[i][0]))
				data.add(article(i));
		return StubServer.ok(r.page(data));
	}

	private static JSONObject info(Req r) throws Exception {
		UserApi.user(r);
		return StubServer.ok(article(index(r.param("news_id"))));
	}

	/** An article's page, as the app's web view opens it; each opening counts a read. */
	private static JSONObject page(Req r) throws Exception {
		int i = match(r, "/news/(\\d+)\\.html", ARTICLES.length);
		if (i < 0)
			return null;
		reads[i]++;
		String[] a = ARTICLES[i];
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + a[1]
				+ "</title></head><body><h1>" + a[1] + "</h1><p><b>" + a[2] + "</b></p><p>" + a[3] + "</p></body></html>";
		r.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		return null;
	}

	/** A category's cover: a plain picture in its colour, 1.75 times as wide as high. */
	private static JSONObject cover(Req r) throws Exception {
		int i = match(r, "/news/cover/(\\d+)\\.png", CATEGORIES.length);
		if (i < 0)
			return null;
		BufferedImage image = new BufferedImage(350, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(Integer.parseInt(CATEGORIES[i][3], 16)));
		g.fillRect(0, 0, 350, 200);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		r.send(200, "image/png", png.toByteArray());
		return null;
	}

	/** The index that the path's number (from 1) names, or -1 after answering 404 when it names none. */
	private static int match(Req r, String path, int count) throws Exception {
		Matcher m = Pattern.compile(path).matcher(r.path);
		int i = m.matches() ? Integer.parseInt(m.group(1)) - 1 : -1;
		if (i < 0 || i >= count) {
			r.send(404, "text/plain", new byte[0]);
			return -1;
		}
		return i;
	}

	private static JSONObject article(int i) throws Exception {
		String[] a = ARTICLES[i];
		return new JSONObject().put("id", String.valueOf(i + 1)).put("category_id", a[0]).put("title", a[1]).put("description", a[2])
				.put("cover_image", SITE + "cover/" + a[0] + ".png").put("browse", String.valueOf(reads[i]))
				.put("url", SITE + (i + 1) + ".html");
	}

	private static int index(String id) throws StubServer.Fail {
		int i = id.matches("\\d{1,4}") ? Integer.parseInt(id) - 1 : -1;
		if (i < 0 || i >= ARTICLES.length)
			throw new StubServer.Fail("The article does not exist");
		return i;
	}

}
