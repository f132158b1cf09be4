/*
 * Base for the app's fragments: it builds the fragment's view once during onCreate through the
 * subclass hooks, after applying the app language to the resources, and listens on the host
 * activity for a fixed set of app broadcasts. Two SDK listener objects turn wifi-SDK callbacks
 * into overridable no-op methods, so subclasses override only the events they need. A
 * language-change broadcast rebuilds the whole view and re-registers the receiver. The SDK
 * listener is attached on each resume, so callbacks go to whichever fragment resumed last.
 */
package com.valmefen.moodo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.valnotra.wifisdk.JMGWifiDevice;
import com.valnotra.wifisdk.JMGWifiDeviceListener;
import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiSDKListener;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.utils.SystemUtil;

import java.util.List;
import java.util.Locale;

public abstract class BaseFragment extends Fragment {
	/**
	 * Root view built once by getViews and returned again by every onCreateView; it stays null
	 * until onCreate has run, which isCreated relies on.
	 */
	protected View view_Parent;
	protected RadioGroup radioGroup_main;
	protected BroadcastReceiver receiver;
	/**
	 * Built fresh by setFilterActions on every registerReceiver call; a subclass can override
	 * setFilterActions to change which actions reach onReceive.
	 */
	public IntentFilter filter;

	protected abstract void findViews();

	protected abstract void init();

	protected abstract void widgetListener();

	public abstract void initGetData();

	protected abstract View getViews();

	/**
	 * Forwards each SDK-level callback to the matching hook method below; it is attached to the
	 * SDK singleton in onResume.
	 */
	protected JMGWifiSDKListener sdkListener = new JMGWifiSDKListener() {

		@Override
		public void didUserLogout(int errorcode, String info) {
			BaseFragment.this.didUserLogout(errorcode, info);
		}

		@Override
		public void didUserLogin(int errorcode, String info) {
			BaseFragment.this.didUserLogin(errorcode, info);
		}

		@Override
		public void didUnbindDevice(int errorcode, String did) {
			BaseFragment.this.didUnbindDevice(errorcode, did);
		}

		@Override
		public void didSetDeviceWifi(int errorcode) {
			BaseFragment.this.didSetDeviceWifi(errorcode);
		}

		@Override
		public void didDiscovered(int totalCount,
				List<JMGWifiDevice> devicelist) {
			BaseFragment.this.didDiscovered(totalCount, devicelist);
		}

		@Override
		public void didBindDevice(int errorcode, String did) {
			BaseFragment.this.didBindDevice(errorcode, did);
		}
	};

	/**
	 * Forwards device-level callbacks to the hooks below; this class never attaches it to a device
	 * itself, so it only fires where a subclass or caller passes it to one.
	 */
	protected JMGWifiDeviceListener deviceListener = new JMGWifiDeviceListener() {

		@Override
		public void didReceiveData(String dataPoint, int result) {
			BaseFragment.this.didReceiveData(dataPoint, result);
		}

		@Override
		public void didLogin(JMGWifiDevice device, int result) {
			BaseFragment.this.didLogin(device, result);
		}

		@Override
		public void didDisconnected(JMGWifiDevice device, int result) {
			BaseFragment.this.didDisconnected(device, result);
		}

		@Override
		public void didDeviceOnline(JMGWifiDevice device, boolean online) {
			BaseFragment.this.didDeviceOnline(device, online);
		}
	};

	/**
	 * Each hook does nothing by default; subclasses override only the callbacks they handle.
	 */
	public void didUserLogout(int errorcode, String info) {

	}

	public void didUserLogin(int errorcode, String info) {

	}

	public void didUnbindDevice(int errorcode, String did) {

	}

	public void didSetDeviceWifi(int errorcode) {

	}

	public void didDiscovered(int totalCount, List<JMGWifiDevice> devicelist) {

	}

	public void didBindDevice(int errorcode, String did) {

	}

	public void didReceiveData(String dataPoint, int result) {

	}

	public void didLogin(JMGWifiDevice device, int result) {

	}

	public void didDisconnected(JMGWifiDevice device, int result) {

	}

	public void didDeviceOnline(JMGWifiDevice device, boolean online) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The locale is set before getViews so the inflated layout uses the app language, and the
		// view tree is built, wired and initialized before the receiver starts delivering
		// broadcasts, all ahead of super.onCreate.
		switchLanguage();
		getViews();
		initGetData();
		findViews();
		widgetListener();
		init();
		registerReceiver();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view_Parent is returned on every call, so if a previous container still holds
		// it, it is detached first; adding a view that already has a parent throws.
		if ((ViewGroup) view_Parent.getParent() != null) {
			((ViewGroup) view_Parent.getParent()).removeView(view_Parent);
		}
		return view_Parent;
	}

	public boolean isCreated() {
		return view_Parent != null;
	}

	/**
	 * Every action listed here reaches onReceive, but only the language change is handled in this
	 * class; the others are for subclasses.
	 */
	protected void setFilterActions() {
		filter = new IntentFilter();
		filter.addAction(BroadcastFilters.ACTION_CHANGE_LANGUAGE);
		filter.addAction(BroadcastFilters.ACTION_SET_DEVICE_WIFI_SUCCESS);
		filter.addAction(BroadcastFilters.ACTION_GET_DEVICE_DATA);
		filter.addAction(BroadcastFilters.ACTION_SEARCH_RESULT_MILK_DATA);
		filter.addAction(BroadcastFilters.ACTION_GET_MESSAGE_COUNT);
		filter.addAction(BroadcastFilters.ACTION_GET_BABY_INFO);
		filter.addAction(BroadcastFilters.ACTION_GET_MOMENT_LIST);
	}

	protected void registerReceiver() {
		setFilterActions();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				BaseFragment.this.onReceive(context, intent);
			}
		};
		// Registered on the host activity, so broadcasts arrive from onCreate until onDestroy
		// unregisters the receiver.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 重置页面
	 */
	private void resetView() {
		// Rebuilds the whole view under the new locale; the old receiver is unregistered before
		// registerReceiver creates a new one, otherwise the first receiver would stay registered
		// and every broadcast would arrive twice.
		switchLanguage();
		getViews();
		findViews();
		initGetData();
		widgetListener();
		init();
		getActivity().unregisterReceiver(receiver);
		registerReceiver();
	}

	private void switchLanguage() {
		// Maps the stored app language by prefix: "zh-TW" and "zh" both give simplified Chinese,
		// "en-US" gives English, and anything else, such as "fr", becomes new Locale("fr").
		String language = SystemUtil.getAppLanguage();
		// 设置应用语言类型
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();

		if (language.startsWith("zh")) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (language.startsWith("en")) {
			config.locale = Locale.ENGLISH;
		} else {
			// 其它语言选项
			config.locale = new Locale(language);
		}
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Writes the locale into the shared Resources, so later getString calls and layout
		// inflation use it.
		resources.updateConfiguration(config, dm);
	}

	protected void onReceive(Context context, Intent intent) {
		// Relies on every delivered intent carrying an action, which holds for intents matched by
		// the filter built above.
		if (intent.getAction().equals(BroadcastFilters.ACTION_CHANGE_LANGUAGE)) {
			resetView();
		}
	}

	@Override
	public void onResume() {
		// Re-attached on every resume because the SDK holds a single listener; the fragment
		// resumed most recently receives the SDK callbacks.
		JMGWifiSDK.getInstance().setSDKListener(this.sdkListener);
		super.onResume();
	}
}
