/*
 * Reads the device's connection state from system services: whether the active network is
 * connected, whether it is Wi-Fi, and the name of the joined network. It can also open the Wi-Fi
 * settings screen. Each check asks getConnectivity for the active network afresh, so nothing is
 * cached between calls.
 */
package com.valmefen.moodo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class NetWorkUtil {

	public boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getConnectivity(context).getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getConnectivity(context).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The name of the Wi-Fi network joined, without the quotes Android puts round it.
	 */
	public static String getCurrentWifiSSID(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
	}

	/**
	 * Opens the system's Wi-Fi settings.
	 */
	public static void openSetting(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	private static ConnectivityManager getConnectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
