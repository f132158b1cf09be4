/*
 * Puts a device on the phone's current Wi-Fi, then binds it and logs it in. After the user enters
 * the password, the settings are sent with setDeviceWifi and resent by configRunnable every 5
 * seconds until the SDK reports success or the count reaches 60. The SDK callbacks
 * didSetDeviceWifi, didDiscovered, didBindDevice and didLogin only post codes to handler, which
 * does all view work. The chain runs in this order: configuration succeeds, bound devices are
 * requested, discovery filters the candidates, one device is bound (or several go to
 * SearchDeviceListActivity), then login, and on success its did is saved and MainActivity opens.
 */
package com.valmefen.moodo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnotra.wifisdk.JMGWifiDevice;
import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiStatusCode;
import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.NetWorkUtil;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.valmefen.moodo.utils.SystemUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.CustomPopupWindow;
import com.valmefen.moodo.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：设备配网
 */
@SuppressLint("HandlerLeak")
public class DeviceBindActivity extends BaseActivity {

	private View view;
	private TextView txtRetry;
	private TextView txtHelp;
	private TextView txtCancel;
	private View viewConfiguration;
	private View viewWifiUnopened;
	private View viewCurrentWifi;
	private TextView txtCurrentWifi;
	private Button btnConnect;
	private TitleView viewTitle;
	private CustomPopupWindow popupWindow;
	private CustomPopupWindow findPopupWindow;
	private String ssid;
	private String password;
	private LoadingDialogUtil dialog;
	private View viewBind;
	private ImageView imgSearching0;
	private ImageView imgSearching1;
	private ImageView imgSearching2;
	/**
	 * Counts resends of the Wi-Fi settings. Each new attempt resets it to 0, and configRunnable
	 * compares it with 60.
	 */
	private int number = 0;
	/**
	 * Holds the discovered devices that pass the filter in performAddDevice. Index 0 is the one
	 * bound and logged in by codes 105 and 103.
	 */
	private List<JMGWifiDevice> deviceInfoList;
	/**
	 * Replaced by the SDK's list on each successful, non-empty discovery.
	 */
	private List<JMGWifiDevice> devices;
	/**
	 * The handler is created on the main thread, and SDK callbacks post codes here for view work.
	 * Codes: 0 configured, 1 failed, 2 timed out, 100 devices found, 101 none
	 * found (the retry and help popup), 103/104 login result, 105
	 * bound, 106 bind failed (back to the connect button).
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 配网成功
				// dialog is created by initDialog before any configuration starts. The
				// bound-device query below answers through didDiscovered.
				dialog.dismissDialog();
				viewBind.setVisibility(View.VISIBLE);
				viewConfiguration.setVisibility(View.GONE);
				JMGWifiSDK.getInstance().getBoundDevices();
				break;
			case 1:// 配网失败
				dialog.dismissDialog();
				ToastUtil.showToast(DeviceBindActivity.this,
						getString(R.string.device_fragment_configuration_failed));
				break;
			case 2:
				dialog.dismissDialog();
				ToastUtil.showToast(DeviceBindActivity.this,
						getString(R.string.device_fragment_configuration_timeout));
				break;
			case 103:
				// Relies on deviceInfoList still holding the bound device. Its did and a use flag
				// go to the device preferences file before MainActivity replaces this screen.
				TApplication.controlDevice = deviceInfoList.get(0);
				PreferencesUtil util = PreferencesUtil.getSpUtil(getString(R.string.spkey_file_device), MODE_PRIVATE);
				util.putSPValue(getString(R.string.spkey_value_did), TApplication.controlDevice.getDid());
				util.putSPValue(getString(R.string.spkey_value_use), true);
				IntentUtil.gotoActivityAndFinish(DeviceBindActivity.this, MainActivity.class);
				break;
			case 104:
				ToastUtil.showToast(DeviceBindActivity.this, getString(R.string.device_login_failed),
						Gravity.CENTER, 0, 0, 0);
				break;
			case 105:
				// 绑定成功
				PreferencesUtil spUtil = PreferencesUtil.getSpUtil(getString(R.string.spkey_file_first_connect),
						Context.MODE_PRIVATE);
				spUtil.putSPValue(getString(R.string.spkey_value_boolean), true);
				// The login result comes back through didLogin as code 103 or 104.
				deviceInfoList.get(0).login();
				break;
			case 106:// 绑定失败
				ToastUtil.showToast(DeviceBindActivity.this, getString(R.string.device_bind_failed),
						Gravity.CENTER, 0, 0, 0);
				viewConfiguration.setVisibility(View.VISIBLE);
				viewBind.setVisibility(View.GONE);
				break;
			case 100:
				performAddDevice();
				break;
			case 101:
				findPopupWindow();
				break;
			}
		}
	};
	private Runnable configRunnable = new Runnable() {
		public void run() {
			// Traced from the confirm path: the first send is at 0 s, runs at 5 s through 300 s
			// resend and raise number to 60, and the run at 305 s reports the timeout. The retry
			// path starts after 1 s, so it times out at 301 s.
			if (number >= 60) {// 配网5分钟后超时
				// Removing callbacks drops any pending copy. Code 2 then dismisses the dialog and
				// shows the timeout toast.
				handler.removeCallbacks(configRunnable);
				handler.sendEmptyMessage(2);
			} else {
				JMGWifiSDK.getInstance().setDeviceWifi(ssid, password);
				number++;
				handler.postDelayed(configRunnable, 5 * 1000);
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_device_bind_manage;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		viewConfiguration = findViewById(R.id.view_configuration);
		viewWifiUnopened = findViewById(R.id.view_wifi_unopened);
		viewCurrentWifi = findViewById(R.id.view_connect_info);
		txtCurrentWifi = (TextView) findViewById(R.id.txt_current_wifi);
		btnConnect = (Button) findViewById(R.id.btn_connect);
		viewBind = findViewById(R.id.view_bind_device);
		imgSearching0 = (ImageView) findViewById(R.id.img_searching_0);
		imgSearching1 = (ImageView) findViewById(R.id.img_searching_1);
		imgSearching2 = (ImageView) findViewById(R.id.img_searching_2);
		AnimationDrawable animationDrawable = (AnimationDrawable) imgSearching0.getDrawable();
		animationDrawable.start();
		animationDrawable = (AnimationDrawable) imgSearching1.getDrawable();
		animationDrawable.start();
		animationDrawable = (AnimationDrawable) imgSearching2.getDrawable();
		animationDrawable.start();

		viewConfiguration.setVisibility(View.VISIBLE);
		viewBind.setVisibility(View.GONE);
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.default_name) + getString(R.string.unknown_device));
		deviceInfoList = new ArrayList<JMGWifiDevice>();
		devices = new ArrayList<JMGWifiDevice>();
	}

	@Override
	public void onResume() {
		// Checked on every resume so that returning from the system settings updates the screen.
		// The button label set here is what the click listener reads to choose its action.
		if (NetWorkUtil.isWifi(DeviceBindActivity.this)) {
			viewWifiUnopened.setVisibility(View.INVISIBLE);
			viewCurrentWifi.setVisibility(View.VISIBLE);
			btnConnect.setText(getString(R.string.device_fragment_connect));
			// This ssid is what setDeviceWifi sends. It is only refreshed while on Wi-Fi.
			ssid = NetWorkUtil.getCurrentWifiSSID(DeviceBindActivity.this);
			txtCurrentWifi.setText(String.format(getString(R.string.device_fragment_wifi_connection), ssid));
		} else {
			viewWifiUnopened.setVisibility(View.VISIBLE);
			viewCurrentWifi.setVisibility(View.GONE);
			btnConnect.setText(getString(R.string.device_fragment_wifi_open));
		}
		super.onResume();
	}

	@Override
	protected void initGetData() {
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
		viewTitle.setRightBtnImg(R.mipmap.icon_connect_help, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString(getString(R.string.intent_key_title), getString(R.string.activity_device_connect));
				bundle.putString(getString(R.string.intent_key_url),
						"http://203.0.113.10:805/common/show_page/connection-help-" + SystemUtil.getSystemLanguage());
				IntentUtil.gotoActivity(DeviceBindActivity.this, WebViewActivity.class, bundle);
			}
		});
		// 连接按钮
		btnConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label chooses between the password prompt and opening the Wi-Fi settings.
				String connectText = btnConnect.getText().toString();
				if (getString(R.string.device_fragment_connect).equals(connectText)) {
					// Any earlier prompt is closed before a new one is built.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					showPopupWindow();
				} else if (getString(R.string.device_fragment_wifi_open).equals(connectText)) {
					NetWorkUtil.openSetting(DeviceBindActivity.this);
				}
			}
		});
	}

	// 配网弹框
	private void showPopupWindow() {
		View view = View.inflate(this, R.layout.view_input_wifi_password, null);
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		final EditText etPassword = (EditText) view.findViewById(R.id.et_password);
		final TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
		TextView txtConfirm = (TextView) view.findViewById(R.id.txt_confirm);
		txtTitle.setText(txtCurrentWifi.getText());
		popupWindow = new CustomPopupWindow(DeviceBindActivity.this, view);
		popupWindow.showPopupWindow(view);
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		txtConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// An empty password only shows a toast and starts nothing. Otherwise the settings
				// are sent once now and resent from 5 s on.
				password = etPassword.getText().toString();
				if (TextUtils.isEmpty(password)) {
					ToastUtil.showToast(DeviceBindActivity.this, getString(R.string.dialog_password_empty),
							Gravity.CENTER, 0, 0, 0);
				} else {
					initDialog();
					JMGWifiSDK.getInstance().setDeviceWifi(ssid, password);
					number = 0;
					handler.postDelayed(configRunnable, 5 * 1000);
				}
			}
		});
	}

	@Override
	public void didSetDeviceWifi(int status) {
		// Only success is handled. Any other status is ignored, so configRunnable keeps resending
		// until success or the timeout.
		switch (status) {
		case JMGWifiStatusCode.STATUS_SUCCESS:
			try {
				// Resending stops before code 0 moves the screen to the bind view.
				handler.removeCallbacks(configRunnable);
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	private void performAddDevice() {
		if (deviceInfoList != null && deviceInfoList.size() > 0) {
			// Removing the list from itself empties it before refilling.
			deviceInfoList.removeAll(deviceInfoList);
		}
		if (devices != null && devices.size() > 0) {
			for (int i = 0; i < devices.size(); i++) {
				JMGWifiDevice device = devices.get(i);
				// Keeps devices with a null or empty passcode, or that are not bound. For example,
				// [X bound with passcode, Y unbound] leaves only Y. If nothing remains, nothing
				// further happens.
				if (device.getPasscode() == null || device.getPasscode().equals("") || !device.isBind()) {
					deviceInfoList.add(device);
				}
			}
			if (deviceInfoList != null && deviceInfoList.size() > 0) {
				// A single candidate is bound here, with the result arriving in didBindDevice.
				// Several candidates hand off to SearchDeviceListActivity and close this screen.
				if (deviceInfoList.size() == 1) {
					JMGWifiSDK.getInstance().bindDevice(deviceInfoList.get(0));
				} else {
					IntentUtil.gotoActivityAndFinish(this, SearchDeviceListActivity.class);
				}
			}
		}
	}

	@Override
	public void didLogin(JMGWifiDevice wifiDevice, int status) {
		if (status == JMGWifiStatusCode.STATUS_SUCCESS) {
			handler.sendEmptyMessage(103);
		} else {
			handler.sendEmptyMessage(104);
		}
	}

	@Override
	public void didBindDevice(int status, String statusMessage) {
		if (status == JMGWifiStatusCode.STATUS_SUCCESS) {
			handler.sendEmptyMessage(105);
		} else {
			handler.sendEmptyMessage(106);
		}
	}

	@Override
	public void didDiscovered(int status, List<JMGWifiDevice> devicesList) {
		// Each device gets deviceListener before the list is kept. A failure or an empty list
		// posts 101, which shows the retry and help popup.
		if (status == JMGWifiStatusCode.STATUS_SUCCESS && devicesList.size() > 0) {
			for (JMGWifiDevice device : devicesList) {
				device.setDeviceListener(deviceListener);
			}
			devices = devicesList;
			handler.sendEmptyMessage(100);
		} else {
			handler.sendEmptyMessage(101);
		}
	}

	private void initDialog() {
		// A new dialog is built for each attempt. Any dismissal, including by codes 0, 1 and 2,
		// removes configRunnable so resending stops.
		dialog = new LoadingDialogUtil(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.removeCallbacks(configRunnable);
			}
		});
		dialog.showDialog(getString(R.string.process_configuration_wait), true);
	}

	@SuppressLint("InflateParams")
	private void findPopupWindow() {
		// The popup view and its three text fields must be set before popupListener, which reads
		// them.
		view = this.getLayoutInflater().inflate(R.layout.view_found_device_popu, null);
		txtRetry = (TextView) view.findViewById(R.id.txt_retry);
		txtHelp = (TextView) view.findViewById(R.id.txt_help);
		txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
		findPopupWindow = new CustomPopupWindow(this, view);
		findPopupWindow.showPopupWindow(view);
		popupListener();
	}

	private void popupListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// One listener serves all items: the popup is closed first, then the clicked id
				// picks the action.
				if (findPopupWindow != null && findPopupWindow.isShowing()) {
					findPopupWindow.dismiss();
				}
				switch (view.getId()) {
				case R.id.txt_retry:
					initDialog();
					// Retry reuses the last ssid and password, and the first resend comes after 1
					// s instead of 5.
					JMGWifiSDK.getInstance().setDeviceWifi(ssid, password);
					number = 0;
					handler.postDelayed(configRunnable, 1 * 1000);
					break;
				case R.id.txt_help:
					IntentUtil.gotoActivity(DeviceBindActivity.this, HelpActivity.class);
					break;
				case R.id.txt_cancel:
					IntentUtil.finish(DeviceBindActivity.this);
					break;

				}
			}
		};
		// A click on the popup background matches no case, so it only closes the popup.
		view.setOnClickListener(listener);
		txtRetry.setOnClickListener(listener);
		txtHelp.setOnClickListener(listener);
		txtCancel.setOnClickListener(listener);
	}
}
