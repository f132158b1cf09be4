// Stand-in for the machine's Wi-Fi SDK: a device's callbacks, called on the app's main thread.
package com.xtremeprog.xpgconnect;

import java.util.concurrent.ConcurrentHashMap;

public abstract class XPGWifiDeviceListener {
	public void didDisconnected(XPGWifiDevice device, int result) {
	}

	public void didLogin(XPGWifiDevice device, int result) {
	}

	public void didDeviceOnline(XPGWifiDevice device, boolean isOnline) {
	}

	public void didReceiveData(XPGWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result) {
	}
}
