/*
 * Guides first-time device setup. onResume checks whether the phone is on Wi-Fi and sets the
 * connect button either to open a password popup or to open system settings. Confirming a password
 * sends the current SSID and password to the device through JMGWifiSDK, and keeps re-sending every
 * five seconds until success or timeout. SDK callbacks (didSetDeviceWifi, didDiscovered,
 * didBindDevice, didLogin) only post message codes to the handler, which does the UI work in
 * order: configure, fetch bound devices, filter candidates, bind, log in, then open MainActivity.
 * The fields ssid, password, number, devices and deviceInfoList carry state between these steps.
 */
package com.valmefen.moodo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnotra.wifisdk.JMGWifiDevice;
import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiStatusCode;
import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.HelpActivity;
import com.valmefen.moodo.activity.MainActivity;
import com.valmefen.moodo.activity.SearchDeviceListActivity;
import com.valmefen.moodo.activity.WebViewActivity;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.LogUtil;
import com.valmefen.moodo.utils.NetWorkUtil;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.valmefen.moodo.utils.SystemUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.CustomPopupWindow;
import com.valmefen.moodo.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次连接设备==首页
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class DeviceBindManageFragment extends BaseFragment {
    // Counts re-sends made by configRunnable in the current attempt. It is reset to 0 before each
    // new attempt and stops at 12, which triggers the timeout message.
    private int number = 0;

    private View viewConfiguration, viewBind, viewWifiUnopened, viewCurrentWifi;
    private ImageView imgSearching0, imgSearching1, imgSearching2;
    private Button btnConnect;
    private LoadingDialogUtil dialog;
    private TitleView viewTitle;
    private TextView txtCurrentWifi, txtCancel, txtRetry, txtHelp;

    // Wi-Fi名称和密码
    private String ssid, password;

    // devices holds the raw discovery result from didDiscovered. deviceInfoList holds only the
    // candidates that performAddDevice picks from it, and messages 103 and 105 read its first
    // element.
    private List<JMGWifiDevice> deviceInfoList, devices;
    private CustomPopupWindow popupWindow;
    private CustomPopupWindow findPopupWindow;
    private View view;

    // ------------------------Handler----------------------------
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:// wifi配置完成
                dialog.dismissDialog();
                // Switches from the searching screen to the bind screen; the bound-device request
                // below answers through didDiscovered.
                viewBind.setVisibility(View.VISIBLE);
                viewConfiguration.setVisibility(View.GONE);
                // 获取所有已绑定的设备
                JMGWifiSDK.getInstance().getBoundDevices();
                break;
            case 1:// wifi配置失败
                dialog.dismissDialog();
                ToastUtil.showToast(getActivity(),
                        getString(R.string.device_fragment_configuration_failed));
                break;
            case 2:// wifi配置超时
                dialog.dismissDialog();
                ToastUtil.showToast(getActivity(),
                        getString(R.string.device_fragment_configuration_timeout));
                break;
            case 100:
                performAddDevice();
                break;
            // Reached after message 105 logged in deviceInfoList.get(0), so that same first
            // candidate becomes the app-wide controlled device before this activity is replaced by
            // MainActivity.
            case 103:
                // 登录成功
                TApplication.controlDevice = deviceInfoList.get(0);
				IntentUtil.gotoActivityAndFinish(getActivity(),
						MainActivity.class);
                break;
            case 104:
                // 登录失败
                ToastUtil.showToast(getActivity(),
                        getString(R.string.device_login_failed), Gravity.CENTER, 0, 0, 0);
                break;
            case 106:
                // 绑定失败
                ToastUtil.showToast(getActivity(), getString(R.string.device_bind_failed));
                break;
            case 105:
                // 绑定成功
                PreferencesUtil spUtil = PreferencesUtil
                        .getSpUtil(
                                getString(R.string.spkey_file_first_connect),
                                Context.MODE_PRIVATE);
                // Records in the first-connect preference file that a device has been bound,
                // before login starts.
                spUtil.putSPValue(getString(R.string.spkey_value_boolean),
                        true);
                // Logs in the device just bound; the result comes back through didLogin as message
                // 103 or 104.
                deviceInfoList.get(0).login();
                break;
            }
        };
    };

    // Re-sends the Wi-Fi credentials every 5 seconds until the device confirms. After confirm, the
    // first send is immediate, then this runs at 5, 10, ... 60 s and sends each time while number
    // goes from 0 to 12. At 65 s number is 12, so it posts timeout message 2 instead, for 13 sends
    // in all. A success in didSetDeviceWifi or a dismissal of the loading dialog removes it
    // earlier.
    private Runnable configRunnable = new Runnable() {
        public void run() {
            if (number < 12) {
                JMGWifiSDK.getInstance().setDeviceWifi(ssid, password);
                number++;
                handler.postDelayed(configRunnable, 5000);
            } else {
                handler.removeCallbacks(configRunnable);
                handler.sendEmptyMessage(2);
            }
        };
    };

    @Override
    protected View getViews() {
        return view_Parent = View.inflate(getActivity(),
                R.layout.fragment_device_bind_manage, null);
    }

    @Override
    protected void findViews() {
        viewTitle = (TitleView) view_Parent.findViewById(R.id.view_title);
        viewConfiguration = view_Parent.findViewById(R.id.view_configuration);
        viewWifiUnopened = view_Parent.findViewById(R.id.view_wifi_unopened);
        viewCurrentWifi = view_Parent.findViewById(R.id.view_connect_info);
        txtCurrentWifi = (TextView) view_Parent
                .findViewById(R.id.txt_current_wifi);
        btnConnect = (Button) view_Parent.findViewById(R.id.btn_connect);
        viewBind = view_Parent.findViewById(R.id.view_bind_device);
        // Each searching image must hold an AnimationDrawable or the casts below throw
        // ClassCastException; the animations start as soon as the views are found.
        imgSearching0 = (ImageView) view_Parent
                .findViewById(R.id.img_searching_0);
        imgSearching1 = (ImageView) view_Parent
                .findViewById(R.id.img_searching_1);
        imgSearching2 = (ImageView) view_Parent
                .findViewById(R.id.img_searching_2);
        ((AnimationDrawable) imgSearching0
                .getDrawable()).start();
        ((AnimationDrawable) imgSearching1
                .getDrawable()).start();
        ((AnimationDrawable) imgSearching2
                .getDrawable()).start();

        // The searching screen is shown first, and message 0 swaps these two once the device
        // accepts the Wi-Fi settings.
        viewConfiguration.setVisibility(View.VISIBLE);
        viewBind.setVisibility(View.GONE);

    }

    @Override
    protected void widgetListener() {
        // The help button opens a web page in WebViewActivity whose path ends with the value of
        // SystemUtil.getSystemLanguage().
        viewTitle.setRightBtnImg(R.mipmap.icon_connect_help,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 如何使设备联网
                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.intent_key_title),
                                getString(R.string.activity_device_connect));
                        bundle.putString(getString(R.string.intent_key_url),
                                "http://203.0.113.10:805/common/show_page/connection-help-"
                                        + SystemUtil.getSystemLanguage());
                        IntentUtil.gotoActivity(getActivity(),
                                WebViewActivity.class, bundle);
                    }
                });
        btnConnect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 执行初始化设备配置
                String btnText = btnConnect.getText().toString();
                // The button label doubles as the mode flag set in onResume. The connect label
                // opens the password popup, the Wi-Fi label opens system network settings, and any
                // other text does nothing.
                if (getString(R.string.device_fragment_connect).equals(btnText)) {
                    if (popupWindow != null && popupWindow.isShowing()) {// 这行代码防止弹出此消息框多次
                        popupWindow.dismiss();
                    }
                    showPopupWindow();
                } else if (getString(R.string.device_fragment_wifi_open).equals(
                        btnText)) {
                    // 打开Wi-Fi网络
                    NetWorkUtil.openSetting(getActivity());
                }

            }
        });

    }

    @Override
    protected void init() {
        viewTitle.setTitle(getString(R.string.default_name)
                + getString(R.string.unknown_device));
        // Both lists start empty, so performAddDevice can clear and fill deviceInfoList directly;
        // didDiscovered later replaces devices wholesale.
        deviceInfoList = new ArrayList<JMGWifiDevice>();
        devices = new ArrayList<JMGWifiDevice>();

    }

    @Override
    public void initGetData() {

    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from the Wi-Fi settings screen refreshes the layout
        // and the button label. ssid is captured only here and is what setDeviceWifi later sends,
        // so a network change while paused takes effect at the next resume.
        if (NetWorkUtil.isWifi(getActivity())) { // 处于Wi-Fi模式
            viewWifiUnopened.setVisibility(View.INVISIBLE);
            viewCurrentWifi.setVisibility(View.VISIBLE);
            btnConnect.setText(getString(R.string.device_fragment_connect));
            ssid = NetWorkUtil.getCurrentWifiSSID(getActivity());
            txtCurrentWifi.setText(String.format(getActivity().getString(
                    R.string.device_fragment_wifi_connection), ssid));
        } else {// 处于非Wi-Fi模式
            viewWifiUnopened.setVisibility(View.VISIBLE);
            viewCurrentWifi.setVisibility(View.GONE);
            btnConnect.setText(getString(R.string.device_fragment_wifi_open));
        }
        super.onResume();
    }

    /**
     * 弹出初始化配置提示窗口
     */
    private void showPopupWindow() {
        // Builds a fresh popup each time and replaces the popupWindow field; its title repeats the
        // current-Wi-Fi text set in onResume.
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.view_input_wifi_password, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        final EditText etPassword = (EditText) view
                .findViewById(R.id.et_password);
        TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
        TextView txtConfirm = (TextView) view.findViewById(R.id.txt_confirm);
        txtTitle.setText(txtCurrentWifi.getText());
        popupWindow = new CustomPopupWindow(getActivity(), view);
        popupWindow.showPopupWindow(view);
        txtCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        txtConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes before the password is checked, so an empty password shows a
                // toast and the user must tap connect again to reopen it.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                password = etPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(getActivity(), getActivity().getString(
                            R.string.dialog_password_empty), Gravity.CENTER, 0,
                            0, 0);
                } else {
                    // 通过指定的SSID和密码配置设备网络
                    initDialog();
                    // initDialog runs before sending so that its dismiss listener can cancel the
                    // retry loop. The first send is immediate, and resetting number lets
                    // configRunnable make 12 more sends starting 5 s later.
                    JMGWifiSDK.getInstance().setDeviceWifi(ssid, password);
                    number = 0;
                    handler.postDelayed(configRunnable, 5000);
                }

            }
        });
    }

    @Override
    public void didSetDeviceWifi(int result) {
        // Only success is handled here; any other result code leaves configRunnable retrying until
        // its timeout.
        switch (result) {
        case JMGWifiStatusCode.STATUS_SUCCESS:// 配置wifi成功
            try {
                // Retries stop before the screen switches, so no resend follows a confirmed
                // configuration.
                handler.removeCallbacks(configRunnable);
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
            }
            break;
        }
    }

    // Keeps from devices only those whose passcode is null or empty, or that are not bound, as
    // pairing candidates. For example, devices [A bound with a passcode, B unbound] gives [B], and
    // B is bound directly. Two or more candidates hand the choice to SearchDeviceListActivity, and
    // none leaves the screen unchanged.
    private void performAddDevice() {
        // 去除不符合配对设备的对象
        if (deviceInfoList != null && deviceInfoList.size() > 0) {
            // Empties the candidate list in place so candidates from an earlier discovery do not
            // carry over.
            deviceInfoList.removeAll(deviceInfoList);
        }
        JMGWifiDevice device;
        for (int i = 0; i < devices.size(); i++) {
            device = devices.get(i);
            if (device.getPasscode() == null || device.getPasscode().equals("")
                    || !device.isBind()) {
                deviceInfoList.add(device);
            }
        }

        if (deviceInfoList != null && deviceInfoList.size() > 0) {
            if (deviceInfoList.size() == 1) {
                // 直接绑定设备
                JMGWifiSDK.getInstance().bindDevice(deviceInfoList.get(0));
            } else {
                // 跳转到设备列表,由用户选择要配对的设备
                IntentUtil.gotoActivityAndFinish(getActivity(),
						SearchDeviceListActivity.class);
            }

        }
    }

    // Like didBindDevice below, this only turns the result into a message code (103/104 here,
    // 105/106 there) so that the handler performs the UI reaction.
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

    @Override
    public void didDiscovered(int result, List<JMGWifiDevice> deviceInfo) {
        // The discovery result is first passed to the DeviceListFragment at fragment_list, which
        // relies on the same activity layout containing that fragment.
        LogUtil.i("didDiscovered size:" + deviceInfo.size());
        DeviceListFragment deviceListFragment = (DeviceListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_list);
        deviceListFragment.didDiscovered(result, deviceInfo);

        // Only a successful, non-empty result is kept. Each device gets deviceListener before the
        // list is stored and message 100 starts filtering.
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

    /*
     * 弹出配置中对话框
     */
    private void initDialog() {
        // A new dialog is made for each attempt; its dismiss listener removes configRunnable, so
        // closing the dialog for any reason ends the retry loop.
        dialog = new LoadingDialogUtil(getActivity());
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(configRunnable);
            }
        });
        dialog.showDialog(
                getActivity()
                        .getString(R.string.process_configuration_wait), true);
    }

    @SuppressLint("InflateParams")
    // 暂未启用
    private void findPopupWindow() {
        // Alternative popup offering retry, help or cancel; popupListener wires its controls and
        // needs the fields set here first.
        view = getActivity().getLayoutInflater().inflate(
                R.layout.view_found_device_popu, null);
        txtRetry = (TextView) view.findViewById(R.id.txt_retry);
        txtHelp = (TextView) view.findViewById(R.id.txt_help);
        txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
        findPopupWindow = new CustomPopupWindow(getActivity(), view);
        findPopupWindow.showPopupWindow(view);
        popupListener();
    }

    /*
     * 窗口按钮点击监听
     */
    private void popupListener() {
        // One listener serves the popup root and the three texts. It closes the popup first and
        // then dispatches on the view id, so a tap on the root only closes it.
        OnClickListener mClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (findPopupWindow != null && findPopupWindow.isShowing()) {// 这行代码防止弹出框多次
                    findPopupWindow.dismiss();
                }
                switch (v.getId()) {
                case R.id.txt_cancel:

                    // 不再配置
                    IntentUtil.finish(getActivity());

                    break;
                case R.id.txt_retry:
                    // 再次尝试
                    initDialog();
                    // Retry follows the confirm path but with a 1 s first delay: sends at 0, 1, 6,
                    // ... 56 s, then the timeout message at 61 s.
                    JMGWifiSDK.getInstance().setDeviceWifi(ssid, password);
                    number = 0;
                    handler.postDelayed(configRunnable, 1000);

                    break;
                case R.id.txt_help:
                    // 查看帮助
                    IntentUtil.gotoActivity(getActivity(),HelpActivity.class);

                    break;

                default:
                    break;
                }

            }
        };
        view.setOnClickListener(mClickListener);
        txtRetry.setOnClickListener(mClickListener);
        txtHelp.setOnClickListener(mClickListener);
        txtCancel.setOnClickListener(mClickListener);
    }
}
