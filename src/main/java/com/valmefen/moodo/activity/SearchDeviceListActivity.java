/*
 * Shows the Wi-Fi devices handed over in the intent and lets the user bind and log in to one of
 * them. A tap on a bound device logs in at once; a tap on an unbound device binds it first, and a
 * successful bind then triggers the login. The refresh button empties the list and asks the SDK
 * for bound devices again. The SDK callbacks only post a numeric code to the Handler, which then
 * updates the dialog, the list and the navigation. After a successful login the device is stored
 * as the controlled device, its did is saved to preferences, and MainActivity replaces this
 * screen.
 */
package com.valmefen.moodo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnotra.wifisdk.JMGWifiDevice;
import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiStatusCode;
import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.adapter.DeviceListAdapter;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索设备列表页
 */
@SuppressLint("HandlerLeak")
public class SearchDeviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TitleView viewTitle;
	private ListView listView;
	/**
	 * Backs the adapter, and click positions index into it, so it must stay in the same order as
	 * the rows shown.
	 */
	private ArrayList<JMGWifiDevice> deviceInfoList = new ArrayList<JMGWifiDevice>();
	private DeviceListAdapter<JMGWifiDevice> adapter;
	/**
	 * The last tapped row, which cases 103 and 105 read later, so it must still point at the same
	 * device when the bind or login callback arrives.
	 */
	private int currentPosition;
	private LoadingDialogUtil dialog;
	/**
	 * The latest successful discovery result, which performAddDevice copies from; refresh sets it
	 * to null before asking for new devices.
	 */
	private List<JMGWifiDevice> devices;
	private TextView txtTip;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_device_list;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		listView = (ListView) findViewById(R.id.list_device);
		txtTip = (TextView) findViewById(R.id.txt_tip);
		txtTip.setVisibility(View.GONE);
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.select_device));
		adapter = new DeviceListAdapter<JMGWifiDevice>(this,deviceInfoList);
		listView.setAdapter(adapter);
		dialog = new LoadingDialogUtil(this);
	}

	@Override
	protected void initGetData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Replaces the list with the one the caller stored under the serializable key.
			deviceInfoList = (ArrayList<JMGWifiDevice>) bundle.getSerializable(getString(R.string.intent_key_serializable));
		}
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
		listView.setOnItemClickListener(this);
		
		// 右部按钮监听
		viewTitle.setRightBtnImg(R.mipmap.icon_right_refresh, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.showDialog(getString(R.string.process_refresh_wait), true);
				devices = null;
				// Removing the list from itself empties it, so the old rows are gone while the
				// refresh runs.
				deviceInfoList.removeAll(deviceInfoList);
				adapter.removeAll();
				adapter.notifyDataSetChanged();
				// The answer comes back through didDiscovered, which posts 100 or 101.
				JMGWifiSDK.getInstance().getBoundDevices();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		currentPosition = position;
		// Rows with an empty did are ignored: no dialog opens and no SDK call is made.
		if(!TextUtils.isEmpty(deviceInfoList.get(position).getDid())){
			dialog.showDialog(getString(R.string.process_handle_wait), true);
			if (deviceInfoList.get(position).isBind()) {
				deviceInfoList.get(position).login();
			} else {
				JMGWifiSDK.getInstance().bindDevice(deviceInfoList.get(position));
			}
		}
	}
	
	/**
	 * Codes: 100 shows the discovered devices, 101 closes the dialog, 103 and 104 handle login
	 * success or failure, 105 logs in after a bind, 106 reports a failed bind. Because it is
	 * created without a Looper argument, it runs on the looper of the thread that creates the
	 * activity.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			/**执行添加设备操作*/
			case 100:
				performAddDevice();
				break;
			/**关闭进度条*/
			case 101:
				dialog.dismissDialog();
				break;
				/**登陆成功*/
			case 103:
				dialog.dismissDialog();
				// currentPosition picks the device, so the list must not have changed between the
				// tap and this callback.
				TApplication.controlDevice = deviceInfoList.get(currentPosition);
				PreferencesUtil spUtil = PreferencesUtil.getSpUtil(getString(R.string.spkey_file_device), MODE_PRIVATE);
				spUtil.putSPValue(getString(R.string.spkey_value_did), TApplication.controlDevice.getDid());
				spUtil.putSPValue(getString(R.string.spkey_value_use), true);
				IntentUtil.gotoActivityAndFinish(SearchDeviceListActivity.this, MainActivity.class);
				break;
				/**登陆失败*/
			case 104:
				ToastUtil.showToast(SearchDeviceListActivity.this, getString(R.string.device_login_failed), Gravity.CENTER, 0, 0, 0);
				dialog.dismissDialog();
				break;
				/**登陆设备*/
			case 105:
				// The dialog closes here while the login is still running; its result arrives
				// later through didLogin as 103 or 104.
				deviceInfoList.get(currentPosition).login();
				dialog.dismissDialog();
				break;
				/**绑定失败*/
			case 106:
				ToastUtil.showToast(SearchDeviceListActivity.this, getString(R.string.device_bind_failed), Gravity.CENTER, 0, 0, 0);
				dialog.dismissDialog();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void didDiscovered(int status, List<JMGWifiDevice> devicesList) {
		// A success that returns zero devices is handled like a failure: the dialog closes and the
		// list, emptied by refresh, stays empty.
		if (status == JMGWifiStatusCode.STATUS_SUCCESS && devicesList.size() > 0) {
			for (JMGWifiDevice deviceInfo : devicesList) {
				// The listener is attached to each device before it can be shown or tapped.
				deviceInfo.setDeviceListener(deviceListener);
			}
			devices = devicesList;
			handler.sendEmptyMessage(100);
		} else {
			handler.sendEmptyMessage(101);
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
	public void didLogin(JMGWifiDevice wifiDevice, int status) {
		if (status == JMGWifiStatusCode.STATUS_SUCCESS) {
			handler.sendEmptyMessage(103);
		} else {
			handler.sendEmptyMessage(104);
		}
	}
	
	// 显示设备列表
	private void performAddDevice() {
		/**刷新列表*/
		deviceInfoList.removeAll(deviceInfoList);
		for (int i = 0; i < devices.size(); i++) {
			JMGWifiDevice deviceinfo = devices.get(i);
			// A device is kept if it has no passcode or is not bound. For example, a bound device
			// with passcode "abc" is dropped, while an unbound device with the same passcode is
			// kept.
			if(deviceinfo.getPasscode() == null || deviceinfo.getPasscode().equals("") || !deviceinfo.isBind()){
				deviceInfoList.add(deviceinfo);
			}
		}
		dialog.dismissDialog();
		adapter.notifyDataSetChanged();
	}
}
