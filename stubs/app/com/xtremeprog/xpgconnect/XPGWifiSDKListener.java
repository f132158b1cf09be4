// Stand-in for the machine's Wi-Fi SDK: the SDK's callbacks, called on the app's main thread.
package com.xtremeprog.xpgconnect;

import java.util.List;

public abstract class XPGWifiSDKListener {
	public void didSetDeviceWifi(int error, XPGWifiDevice device) {
	}

	public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
	}

	public void didUserLogin(int error, String errorMessage, String uid, String token) {
	}

	public void didUserLogout(int error, String errorMessage) {
	}

	public void didBindDevice(int error, String errorMessage, String did) {
	}

	public void didUnbindDevice(int error, String errorMessage, String did) {
	}
}
