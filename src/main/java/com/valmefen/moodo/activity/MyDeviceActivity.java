/*
 * Shows the device currently held in TApplication.controlDevice and lets the user unbind it, or,
 * when no device is present, points the button to the bind screen instead. With a device present,
 * a checkbox saves an on/off flag in preferences next to the id of the device it belongs to.
 * Confirming the unbind popup sends an unbind request at once and again every second through
 * configRunnable, until didUnbindDevice reports a result or 60 retries pass. didUnbindDevice, the
 * retry runnable and the UI all report through the handler with codes 107 (success), 108 (failure)
 * and 2 (timeout), so dialogs, toasts and navigation run on the main thread.
 */
package com.valmefen.moodo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiStatusCode;
import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.utils.AppManagerUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.CustomPopupWindow;
import com.valmefen.moodo.widget.TitleView;

/**
 * Suppresses the lint warning for the anonymous Handler subclass below, which keeps a reference to
 * this activity.
 */
@SuppressLint("HandlerLeak")
public class MyDeviceActivity extends BaseActivity {
    /**
     * 标题
     **/
    private TitleView  viewTitle;
    /**
     * 智能门铃记忆按钮
     **/
    private CheckBox   cbxOpen;
    /**
     * 设备连接提示信息
     **/
    private TextView   txtTip;
    /**
     * 解绑按钮
     **/
    private Button     btnDisconnect;
    /**
     * 进度图层
     **/
    private LoadingDialogUtil progressDialog;
    //次数
    private                int    number       = 0;
    /**
     * 解绑对话框
     **/
    private CustomPopupWindow dialog;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_device_list;
    }

    @Override
    protected void findViews() {
        viewTitle = (TitleView) findViewById(R.id.view_title);
        cbxOpen = (CheckBox) findViewById(R.id.cbx_open);
        txtTip = (TextView) findViewById(R.id.txt_tip);
        btnDisconnect = (Button) findViewById(R.id.btn_disconnect);
    }

    /**
     * Sets up one of two states depending on whether TApplication.controlDevice is set. The popup
     * and progressDialog are only built in the connected branch, and the confirm action and the
     * handler cases need both.
     */
    @Override
    protected void init() {
        viewTitle.setTitle(getString(R.string.fragment_settings_device));
        //判断是否连接设备
        if (TApplication.controlDevice != null) {
            // The device gets this activity's listener, so the unbind result can reach
            // didUnbindDevice below.
            TApplication.controlDevice.setDeviceListener(deviceListener);
            btnDisconnect.setVisibility(View.VISIBLE);
            //获取之前是否使用过免唤醒开门
            PreferencesUtil sp = PreferencesUtil.getSpUtil(getString(R.string.spkey_file_device), Context.MODE_PRIVATE);
            String did = sp.getSPValue(getString(R.string.spkey_value_did), "");
            boolean use = sp.getSPValue(getString(R.string.spkey_value_use), false);
            // The saved flag is applied only when the stored did matches the current device's did.
            // For example, stored "A" with current "B" leaves the checkbox at its layout default.
            if (TApplication.controlDevice != null && !TextUtils.isEmpty(TApplication.controlDevice.getDid()) && !TextUtils.isEmpty(did) && did.equals(TApplication.controlDevice.getDid())) {
                if (use) {
                    cbxOpen.setChecked(true);
                } else {
                    cbxOpen.setChecked(false);
                }
            }
            disconnectPopupWindow();
            progressDialog = new LoadingDialogUtil(MyDeviceActivity.this);
        } else {
            // With no device there is nothing to unbind.
            cbxOpen.setVisibility(View.GONE);
            txtTip.setText(getString(R.string.hint_not_link));
            // The button text also serves as the mode flag: onClick compares it with this same
            // string to choose between the bind screen and the unbind popup.
            btnDisconnect.setText(getString(R.string.activity_device_add));
        }
    }

    @Override
    protected void initGetData() {
    }

    @Override
    protected void widgetListener() {
        viewTitle.setLeftBtnImg();
        // If no did is stored, or it belongs to another device, the current did is saved and the
        // flag is forced to true whatever isChecked is. Only when the dids already match is
        // isChecked itself stored.
        cbxOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtil spUtil = PreferencesUtil.getSpUtil(getString(R.string.spkey_file_device), Context.MODE_PRIVATE);
                String did = spUtil.getSPValue(getString(R.string.spkey_value_did), "");
                if (TextUtils.isEmpty(TApplication.controlDevice.getDid()) || TextUtils.isEmpty(did) || !did.equals(TApplication.controlDevice.getDid())) {
                    spUtil.putSPValue(getString(R.string.spkey_value_did), TApplication.controlDevice.getDid());
                    spUtil.putSPValue(getString(R.string.spkey_value_use), true);
                } else {
                    spUtil.putSPValue(getString(R.string.spkey_value_use), isChecked);
                }
            }
        });
        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text comparison against the label set in init's no-device branch.
                if (btnDisconnect.getText().equals(getString(R.string.activity_device_add))) {
                    IntentUtil.gotoActivity(MyDeviceActivity.this, DeviceBindActivity.class);
                } else {
                    // A showing popup is dismissed first so a second tap shows it again instead of
                    // stacking it.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog.showPopupWindowNew(btnDisconnect);
                }
            }
        });
    }

    /**
     * Builds the confirm/cancel popup once. Confirm shows the wait dialog, sends the first unbind
     * request and starts the one-second retry chain.
     */
    private void disconnectPopupWindow() {
        View contentView = View.inflate(this, R.layout.view_logout_dialog, null);
        dialog = new CustomPopupWindow(this, contentView);
        TextView txtContent = (TextView) contentView.findViewById(R.id.txt_content);
        TextView txtCancel = (TextView) contentView.findViewById(R.id.txt_cancel);
        TextView txtConfirm = (TextView) contentView.findViewById(R.id.txt_confirm);
        txtContent.setText(getString(R.string.device_disconnect_dialog));
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TApplication.controlDevice != null) {
                    progressDialog.showDialog(getString(R.string.process_handle_wait), true);
                    JMGWifiSDK.getInstance().unbindDevice(TApplication.controlDevice);
                }
                // The retry loop starts one second later even when no device was present, so it
                // still ends in either a result or a timeout. Each confirm starts a full 60 retries.
                number = 0;
                handler.postDelayed(configRunnable, 1000);
                dialog.dismiss();
            }
        });
    }


    /**
     * SDK callback for the unbind result. Pending retries are cancelled first so no more requests
     * go out, and the UI work is passed to the handler.
     */
    @Override
    public void didUnbindDevice(int status, String statusMessage) {
        handler.removeCallbacks(configRunnable);
        if (status == JMGWifiStatusCode.STATUS_SUCCESS) {
            handler.sendEmptyMessage(107);
        } else {
            handler.sendEmptyMessage(108);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages run on the main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Timeout: resetting number lets a later confirm start a fresh count.
                    progressDialog.dismissDialog();
                    number = 0;
                    ToastUtil.showToast(MyDeviceActivity.this, getString(R.string.device_fragment_unbind_timeout));
                    break;
                case 107:
                    progressDialog.dismissDialog();
                    ToastUtil.showToast(MyDeviceActivity.this, getString(R.string.device_unbind_success));
                    // Clearing the global device makes code that checks
                    // TApplication.controlDevice, including init here, treat the app as having no
                    // device.
                    TApplication.controlDevice = null;
                    IntentUtil.gotoActivityAndFinish(MyDeviceActivity.this, MainActivity.class);
                    AppManagerUtil.getAppManager().finishActivity(MainActivity.class);
                    break;
                case 108:
                    ToastUtil.showToast(MyDeviceActivity.this, getString(R.string.device_unbind_failed));
                    progressDialog.dismissDialog();
                    break;
            }
        }
    };

    /**
     * Each tick checks number, resends unbind, counts and reschedules itself. Trace: confirm at 0
     * s sends once, ticks at 1 s to 60 s resend with number 0 to 59, and the tick at 61 s sees 60
     * and posts the timeout.
     */
    private Runnable configRunnable = new Runnable() {
        @Override
        public void run() {
            if (number >= 60) {
                // Drops any other queued copy of this runnable, such as one posted by a repeated
                // confirm.
                handler.removeCallbacks(configRunnable);
                handler.sendEmptyMessage(2);
            } else {
                if (TApplication.controlDevice != null) {
                    JMGWifiSDK.getInstance().unbindDevice(TApplication.controlDevice);
                }
                number++;
                // The same runnable reschedules itself, so only removeCallbacks or the count ends
                // the chain.
                handler.postDelayed(configRunnable, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Leaving the screen ends the retries, which would otherwise keep it alive.
        handler.removeCallbacks(configRunnable);
        super.onDestroy();
    }
}
