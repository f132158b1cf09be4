// Stand-in for the machine's Wi-Fi SDK: the simulated formula machine, its data points and its brewing.
package com.xtremeprog.xpgconnect;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XPGWifiDevice {
	// How long a brew of milk or water takes.
	static final long BREW_MS = 3000;
	private final XPGWifiSDK sdk;
	/** The machine's data points (read by tests). */
	public final JSONObject points;
	private XPGWifiDeviceListener listener;
	boolean joined, connected;
	final Set<String> bound = new HashSet<String>();

	XPGWifiDevice(XPGWifiSDK sdk) {
		this.sdk = sdk;
		try {
			points = new JSONObject("{brewing_milk:0,brewing_temperature:'45',err_code:0,milk_det:'false',"
					+ "milk_weight:'0',que_res:'0',set_res:'0',status:0,water_det:'false',water_milk:'14',water_ml:'120'}");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setListener(XPGWifiDeviceListener listener) {
		this.listener = listener;
	}

	public String getMacAddress() {
		return "ACCF23B0F001";
	}

	public String getDid() {
		return "formula-0001";
	}

	public String getPasscode() {
		return "PASSCODE01";
	}

	public String getIPAddress() {
		return "192.168.1.20";
	}

	public String getProductKey() {
		return "formula-machine";
	}

	public String getProductName() {
		return "Formula machine";
	}

	public String getRemark() {
		return "";
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isLAN() {
		return joined;
	}

	public boolean isOnline() {
		return joined;
	}

	public boolean isDisabled() {
		return false;
	}

	// The machine has no hardware details to report.
	public void getHardwareInfo() {
	}

	public void disconnect() {
		connected = false;
	}

	public void login(String uid, String token) {
		final int r = sdk.session(uid, token) && joined && bound.contains(uid) ? 0 : -9;
		connected = r == 0;
		XPGWifiSDK.post(() -> {
			if (listener != null)
				listener.didLogin(this, r);
		}, 0);
	}

	public boolean isBind(String uid) {
		return bound.contains(uid);
	}

	// Applies {"cmd":1,"entity0":{...}} and {"entity0":{...}} to the data points; brewing_milk 1 (milk) or
	// 5 (water) brews unless the child lock (3 on, 4 off) is on or a tank is empty (system property
	// "moodo.machine.lacks" names "milk" and/or "water"). Every write is answered with the status.
	public void write(String data) {
		if (!connected) {
			report(0, XPGWifiSDK.NOT_LOGINED);
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			JSONObject entity = json.optJSONObject("entity0");
			boolean locked = points.getInt("status") == 1;
			for (Iterator<String> it = entity == null ? null : entity.keys(); it != null && it.hasNext();) {
				String key = it.next();
				points.put(key, entity.get(key));
			}
			String lacks = System.getProperty("moodo.machine.lacks", "");
			points.put("milk_det", String.valueOf(lacks.contains("milk"))).put("water_det", String.valueOf(lacks.contains("water")));
			if (entity != null && entity.has("brewing_milk")) {
				int c = entity.getInt("brewing_milk");
				if (c == 3 || c == 4)
					points.put("status", c == 3 ? 1 : 0);
				else if ((c == 1 || c == 5) && !locked && lacks.isEmpty()) {
					points.put("status", 5);
					XPGWifiSDK.post(() -> {
						try {
							points.put("status", 0).put("brewing_milk", 0);
							brewed(c == 1 ? "milk" : "water", points.get("water_ml"));
						} catch (JSONException e) {
							throw new IllegalStateException(e);
						}
						report(4, 0);
					}, BREW_MS);
				}
			}
			report(json.optInt("cmd") == 2 ? 3 : 4, 0);
		} catch (JSONException e) {
			report(0, XPGWifiSDK.INVALID_PARAM);
		}
	}

	// Tells the machine's cloud (the backend) of a finished brew, off the main thread, as the machine does.
	private void brewed(String kind, Object ml) {
		final byte[] body = ("did=" + getDid() + "&kind=" + kind + "&ml=" + ml).getBytes(StandardCharsets.UTF_8);
		new Thread(() -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.1:805/api/device/brew").openConnection();
				c.setDoOutput(true);
				c.getOutputStream().write(body);
				c.getResponseCode();
				c.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
	}

	private void report(int cmd, final int result) {
		final ConcurrentHashMap<String, Object> map = result != 0 ? null : new ConcurrentHashMap<String, Object>();
		if (map != null)
			map.put("data", "{\"cmd\":" + cmd + ",\"entity0\":" + points + "}");
		XPGWifiSDK.post(() -> {
			if (listener != null)
				listener.didReceiveData(this, map, result);
		}, 0);
	}
}
