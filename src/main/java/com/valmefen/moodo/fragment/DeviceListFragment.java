/*
 * Lists bound devices requested from JMGWifiSDK.getBoundDevices by init and by the refresh button,
 * delivered through didDiscovered, including results forwarded by DeviceBindManageFragment.
 * Tapping an online device logs it in if bound or binds it first, and bind success leads to login.
 * Login success makes the device TApplication.controlDevice and swaps this fragment for
 * DeviceActionFragment in the same activity. SDK callbacks post message codes to the handler,
 * which updates the UI and closes the shared loading dialog; currentDevice links a tap to its
 * later result.
 */
package com.valmefen.moodo.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.valnotra.wifisdk.JMGWifiDevice;
import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiStatusCode;
import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.DeviceBindActivity;
import com.valmefen.moodo.adapter.DeviceListAdapter;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.NetWorkUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置==设备页面
 */
@SuppressLint("HandlerLeak")
public class DeviceListFragment extends BaseFragment implements OnItemClickListener {
    private TitleView viewTitle;
    private TextView txtCurrentWifi, txtAdd;
    private ListView listView;
    private DeviceListAdapter<JMGWifiDevice> adapter;
    /**
     * onItemClick indexes this list by position; performAddDevice replaces it with a copy of
     * devices on each discovery.
     */
    private ArrayList<JMGWifiDevice> deviceInfoList = new ArrayList<JMGWifiDevice>();
    /**
     * Latest raw discovery result; didDiscovered and the refresh button replace it, and it is only
     * read elsewhere.
     */
    private List<JMGWifiDevice> devices = new ArrayList<JMGWifiDevice>();
    private LoadingDialogUtil dialog;
    /**
     * The device whose bind or login is in flight. The async result handlers use it, since a
     * refresh may have cleared or reordered deviceInfoList meanwhile.
     */
    private JMGWifiDevice currentDevice;

    // ------------------------Handler----------------------------
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Codes are 100 for discovery done, 101 for discovery empty or failed, 103 and 104 for
        // login, and 105 and 106 for bind. Each path closes the loading dialog, for 100 inside
        // performAddDevice.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                performAddDevice();
                break;
            case 101:
                // 停止查找对话框
                dialog.dismissDialog();
                break;
            case 103:
                // 登录成功
                dialog.dismissDialog();
                TApplication.controlDevice = currentDevice;
                // Both fragments are found by id in the hosting activity. Showing the action
                // fragment and hiding this one matches what DeviceManageFragment.init picks now
                // that controlDevice holds a device with a non-empty did.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                DeviceActionFragment deviceActionFragment = (DeviceActionFragment) fragmentManager
                        .findFragmentById(R.id.fragment_action);
                DeviceListFragment deviceListFragment = (DeviceListFragment) fragmentManager
                        .findFragmentById(R.id.fragment_list);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(deviceActionFragment);
                transaction.hide(deviceListFragment);
                transaction.commit();
                break;

            case 104:
                // 登录失败
                ToastUtil.showToast(getActivity(), getString(R.string.device_login_failed));
                dialog.dismissDialog();
                break;

            case 105:
                // 绑定成功
                currentDevice.login();
                dialog.dismissDialog();
                break;
            case 106:
                // 绑定失败
                ToastUtil.showToast(getActivity(), getString(R.string.device_bind_failed));
                dialog.dismissDialog();
                break;
            }
        };
    };

    @Override
    protected View getViews() {
        return view_Parent = View.inflate(getActivity(), R.layout.activity_device_list, null);
    }

    @Override
    protected void findViews() {
        viewTitle = (TitleView) view_Parent.findViewById(R.id.view_title);
        txtCurrentWifi = (TextView) view_Parent.findViewById(R.id.txt_wifi);
        listView = (ListView) view_Parent.findViewById(R.id.list_device);
        txtAdd = (TextView) view_Parent.findViewById(R.id.txt_add);
        txtCurrentWifi.setVisibility(View.VISIBLE);
        txtAdd.setVisibility(View.VISIBLE);
    }

    @Override
    protected void widgetListener() {
        viewTitle.setLeftBtnImg();
        listView.setOnItemClickListener(this);
        txtAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 添加新设备
                IntentUtil.gotoActivity(getActivity(), DeviceBindActivity.class);
            }
        });

        viewTitle.setRightBtnImg(R.mipmap.icon_right_refresh, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 刷新已绑定的所有设备
                dialog.showDialog(getString(R.string.process_refresh_wait), true);
                // Everything is cleared before the request so stale entries do not linger while
                // waiting. If discovery fails or finds nothing, message 101 only closes the
                // dialog, and the list stays empty.
                devices = new ArrayList<JMGWifiDevice>();
                deviceInfoList.removeAll(deviceInfoList);
                adapter.removeAll();
                adapter.notifyDataSetChanged(deviceInfoList);
                JMGWifiSDK.getInstance().getBoundDevices();
            }
        });
    }

    @Override
    protected void init() {

        viewTitle.setTitle(getString(R.string.select_device));

        // Off Wi-Fi, the SSID text keeps whatever the layout gives it.
        if (NetWorkUtil.isWifi(getActivity())) { // 处于Wi-Fi模式
            String currentSSID = NetWorkUtil.getCurrentWifiSSID(getActivity());
            txtCurrentWifi.setText(String.format(getString(R.string.device_fragment_wifi_connection),
                    currentSSID));
        }

        // The adapter and the dialog exist before getBoundDevices, so the reply can update them.
        adapter = new DeviceListAdapter<JMGWifiDevice>(getActivity(), deviceInfoList);
        listView.setAdapter(adapter);
        dialog = new LoadingDialogUtil(getActivity());

        // 获取所有已绑定的设备
        JMGWifiSDK.getInstance().getBoundDevices();
    }

    @Override
    public void initGetData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An online device with a non-empty did is logged in if bound, or else bound first. An
        // online device with an empty did does nothing, and an offline device opens
        // DeviceBindActivity to configure Wi-Fi.
        JMGWifiDevice jmgWifiDevice = deviceInfoList.get(position);
        currentDevice = jmgWifiDevice;
        if (jmgWifiDevice.isOnline()) {
            if (!TextUtils.isEmpty(jmgWifiDevice.getDid())) {
                dialog.showDialog(getString(R.string.process_handle_wait), true);
                if (jmgWifiDevice.isBind()) {// 登录
                    jmgWifiDevice.login();
                } else {// 绑定
                    JMGWifiSDK.getInstance().bindDevice(deviceInfoList.get(position));
                }
            }
        } else {// 导到配置页面
            IntentUtil.gotoActivity(getActivity(), DeviceBindActivity.class);
        }
    }

    @Override
    public void didDiscovered(int result, List<JMGWifiDevice> deviceInfo) {
        // Only a successful, non-empty result replaces devices; anything else closes the dialog
        // through message 101 and keeps the current list.
        if (result == JMGWifiStatusCode.STATUS_SUCCESS && deviceInfo.size() > 0) {
            // 设置设备信息监听
            for (JMGWifiDevice device : deviceInfo) {
                device.setDeviceListener(deviceListener);
            }
            devices = deviceInfo;
            handler.sendEmptyMessage(100);
        } else {
            handler.sendEmptyMessage(101);
        }
    }

    @Override
    public void didLogin(JMGWifiDevice wifiDevice, int result) {
        if (result == JMGWifiStatusCode.STATUS_SUCCESS) {
            handler.sendEmptyMessage(103);
        } else {
            handler.sendEmptyMessage(104);
        }
    }

    @Override
    public void didBindDevice(int result, String statusMessage) {
        if (result == JMGWifiStatusCode.STATUS_SUCCESS) {
            handler.sendEmptyMessage(105);
        } else {
            handler.sendEmptyMessage(106);
        }
    }

    private void performAddDevice() {

        // 关闭对话框
        dialog.dismissDialog();

        // 将找到的设备添加到已知列表
        deviceInfoList = new ArrayList<JMGWifiDevice>();
        deviceInfoList.addAll(devices);

        adapter.notifyDataSetChanged(deviceInfoList);
    }

    @Override
    public void didReceiveData(String jsonString, int result) {
        // Data events go on to the DeviceActionFragment at fragment_action, which must exist in
        // the same activity.
        DeviceActionFragment deviceActionFragment = (DeviceActionFragment) getActivity()
                .getSupportFragmentManager().findFragmentById(R.id.fragment_action);
        deviceActionFragment.didReceiveData(jsonString, result);
    }

}
