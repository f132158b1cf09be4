// Replacement server, the pages that the app shows in a WebView: /common/show_page/<name>-<language> as plain HTML, in Chinese or else English.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PageApi {
	/** Each page's title, then its paragraphs. */
	private static final Map<String, String[]> pages = new HashMap<String, String[]>();

	static {
		pages.put("protocol-en", new String[] { "User agreement",
				"By signing in you accept this agreement. Your account is your mobile number or the third-party account you bind to it.",
				"The app keeps your profile, your babies, their moments and growth records, and the feeding records of your formula machine, to show them to you and to the family you share a baby with.",
				"We do not sell your data. You can change your profile at any time and sign out in Settings." });
		pages.put("protocol-zh", new String[] { "用户协议", "登录即表示您同意本协议。您的账号是您的手机号，或绑定到手机号的第三方账号。",
				"应用保存您的资料、宝宝信息、成长记录和冲奶机的冲调记录，仅向您和您分享宝宝的家人展示。", "我们不会出售您的数据。您可随时修改资料，并在设置中退出登录。" });
		pages.put("connection-help-en", new String[] { "Connecting the machine",
				"1. Plug in the machine and switch it on.", "2. Connect the phone to the 2.4 GHz Wi-Fi that the machine should join.",
				"3. Enter the Wi-Fi password in the app and tap Connect.",
				"4. Hold the machine's Wi-Fi key until its light blinks; the app finds the machine and binds it." });
		pages.put("connection-help-zh", new String[] { "设备联网帮助", "1. 接通冲奶机电源并开机。", "2. 手机连接冲奶机要加入的 2.4 GHz Wi-Fi。", "3. 在应用中输入 Wi-Fi 密码并点击连接。",
				"4. 长按冲奶机的 Wi-Fi 键直到指示灯闪烁，应用会找到并绑定冲奶机。" });
		pages.put("instructions-en", new String[] { "Instructions", "Fill the water tank with drinking water and the powder box with formula.",
				"Milk: choose the powder, the temperature and the amount, then tap Start. Warm water: choose the temperature and the amount.",
				"The child lock stops the machine from brewing until it is unlocked.", "Rinse the outlet and the bottle after each feed." });
		pages.put("instructions-zh", new String[] { "使用说明", "在水箱中加入饮用水，在奶粉盒中加入奶粉。", "冲奶：选择奶粉、温度和奶量后点击开始。温水：选择温度和水量。", "童锁开启时冲奶机不会冲调，解锁后才能使用。",
				"每次喂奶后请冲洗出水口和奶瓶。" });
	}

	static void register() {
		StubServer.on("/common/show_page/", PageApi::page);
	}

	private static JSONObject page(Req r) throws Exception {
		String name = r.path.substring("/common/show_page/".length());
		String[] page = pages.get(name.replaceFirst("-[^-]*$", name.endsWith("-zh") ? "-zh" : "-en"));
		if (page == null) {
			r.send(404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
			return null;
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(page[0])
				.append("</title></head><body><h1>").append(page[0]).append("</h1>");
		for (int i = 1; i < page.length; i++)
			html.append("<p>").append(page[i]).append("</p>");
		r.send(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		return null;
	}
}
