// Stand-in for the machine's Wi-Fi SDK: one simulated formula machine and the SDK's user session, in memory for one start of the app.
package com.xtremeprog.xpgconnect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XPGWifiSDK {
	public enum GizLogPrintLevel { GizLogPrintNone }

	public enum XPGWifiConfigureMode { XPGWifiConfigureModeAirLink }

	static final int NOT_LOGINED = -10, INVALID_PARAM = -20;
	// Anonymous login gives one uid per phone.
	static final String UID = "phone-0001";
	private static XPGWifiSDK instance;
	private XPGWifiSDKListener listener;
	private XPGWifiDevice machine;
	private String token;
	/** The Wi-Fi that the machine was last told to join (read by tests). */
	public String ssid, password;

	public static synchronized XPGWifiSDK sharedInstance() {
		if (instance == null)
			instance = new XPGWifiSDK();
		return instance;
	}

	static void post(Runnable r, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delay);
	}

	private void call(final java.util.function.Consumer<XPGWifiSDKListener> c) {
		post(() -> {
			if (listener != null)
				c.accept(listener);
		}, 0);
	}

	boolean session(String uid, String token) {
		return UID.equals(uid) && token != null && token.equals(this.token);
	}

	// A start of the app is a new process: the machine and the session start afresh.
	public void startWithAppID(Context context, String appID) {
		machine = new XPGWifiDevice(this);
		token = ssid = password = null;
	}

	public void setLogLevel(GizLogPrintLevel level, boolean printDataLevel) {
	}

	public void setListener(XPGWifiSDKListener listener) {
		this.listener = listener;
	}

	public void userLoginAnonymous() {
		final String t = token = UUID.randomUUID().toString();
		call(l -> l.didUserLogin(0, "", UID, t));
	}

	public void userLogout(String uid) {
		token = null;
		call(l -> l.didUserLogout(0, ""));
	}

	// Reports the machine once it has joined a Wi-Fi, bound or not.
	public void getBoundDevices(String uid, String token, List<String> productKeys) {
		final boolean ok = session(uid, token);
		final List<XPGWifiDevice> list = new ArrayList<XPGWifiDevice>();
		if (ok && machine.isOnline())
			list.add(machine);
		call(l -> l.didDiscovered(ok ? 0 : NOT_LOGINED, list));
	}

	public void setDeviceWifi(String ssid, String password, XPGWifiConfigureMode mode, int timeout) {
		this.ssid = ssid;
		this.password = password;
		machine.joined = true;
		call(l -> l.didSetDeviceWifi(0, machine));
	}

	private int check(String uid, String token, String did, String passcode) {
		return !session(uid, token) ? NOT_LOGINED : machine.isOnline() && machine.getDid().equals(did)
				&& machine.getPasscode().equals(passcode) ? 0 : INVALID_PARAM;
	}

	public void bindDevice(String uid, String token, final String did, String passcode, String remark) {
		final int r = check(uid, token, did, passcode);
		if (r == 0)
			machine.bound.add(uid);
		call(l -> l.didBindDevice(r, r == 0 ? "" : "bind failed", did));
	}

	public void unbindDevice(String uid, String token, final String did, String passcode) {
		int c = check(uid, token, did, passcode);
		final int r = c == 0 && !machine.bound.remove(uid) ? INVALID_PARAM : c;
		if (r == 0)
			machine.disconnect();
		call(l -> l.didUnbindDevice(r, r == 0 ? "" : "unbind failed", did));
	}
}
