/*
 * Base class for screens that fixes the setup order and forwards Wi-Fi SDK events and broadcasts
 * to hooks that subclasses can override. onCreate registers the SDK listener, adds the activity to
 * AppManagerUtil and applies the app language. It then sets the layout and calls findViews,
 * initGetData, widgetListener and init in that order, and registers a receiver last. Subclasses
 * can therefore rely on views being bound before the other steps run, and on extras being read
 * before init. A language-change broadcast rebuilds the view through the same sequence.
 */
package com.valmefen.moodo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.valnotra.wifisdk.JMGWifiDevice;
import com.valnotra.wifisdk.JMGWifiDeviceListener;
import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiSDKListener;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.utils.AppManagerUtil;
import com.valmefen.moodo.utils.SystemUtil;

import java.util.List;
import java.util.Locale;

/**
 * Activity基类
 */
public abstract class BaseActivity extends Activity {
    public IntentFilter filter;
    public BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before the layout exists. Its callbacks land in hooks that do
        // nothing unless a subclass overrides them.
        JMGWifiSDK.getInstance().setSDKListener(sdkListener);
        AppManagerUtil.getAppManager().addActivity(this);
        switchLanguage();
        setContentView(getContentViewId());
        findViews();
        initGetData();
        widgetListener();
        init();
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered again on every resume, so after returning from another screen
        // that set its own listener, this screen's listener is the one set last.
        JMGWifiSDK.getInstance().setSDKListener(sdkListener);
    }

    /**
     * Each callback is forwarded to the public method of the same name below, which is empty here.
     */
    protected JMGWifiSDKListener sdkListener = new JMGWifiSDKListener() {

        @Override
        public void didUserLogout(int status, String statusMessage) {
            BaseActivity.this.didUserLogout(status, statusMessage);
        }

        @Override
        public void didUserLogin(int status, String statusMessage) {
            BaseActivity.this.didUserLogin(status, statusMessage);
        }

        @Override
        public void didUnbindDevice(int status, String statusMessage) {
            BaseActivity.this.didUnbindDevice(status, statusMessage);
        }

        @Override
        public void didSetDeviceWifi(int status) {
            BaseActivity.this.didSetDeviceWifi(status);
        }

        @Override
        public void didDiscovered(int status, List<JMGWifiDevice> devicesList) {
            BaseActivity.this.didDiscovered(status, devicesList);
        }

        @Override
        public void didBindDevice(int status, String statusMessage) {
            BaseActivity.this.didBindDevice(status, statusMessage);
        }
    };
    public void didBindDevice(int status, String statusMessage){}
    public void didDiscovered(int status, List<JMGWifiDevice> devicesList){}
    public void didSetDeviceWifi(int status){}
    public void didUnbindDevice(int status, String statusMessage){}
    public void didUserLogin(int status, String statusMessage){}
    public void didUserLogout(int status, String statusMessage){}

    /**
     * This uses the same forwarding pattern for device events. This class never registers it, so
     * its hooks fire only once it is attached to a device.
     */
    protected JMGWifiDeviceListener deviceListener = new JMGWifiDeviceListener() {

        @Override
        public void didReceiveData(String jsonString, int result) {
            BaseActivity.this.didReceiveData(jsonString, result);
        }

        @Override
        public void didDisconnected(JMGWifiDevice device, int result) {
            BaseActivity.this.didDisconnected(device, result);
        }

        @Override
        public void didDeviceOnline(JMGWifiDevice device, boolean isOnline) {
            BaseActivity.this.didDeviceOnline(device, isOnline);
        }

        @Override
        public void didLogin(JMGWifiDevice device, int result) {
            BaseActivity.this.didLogin(device, result);
        }
    };
    public void didDeviceOnline(JMGWifiDevice device, boolean isOnline){}
    public void didDisconnected(JMGWifiDevice device, int result) {}
    public void didLogin(JMGWifiDevice device, int result) {}
    public void didReceiveData(String jsonString, int result){}

    /**
     * Subclasses can override this to add actions. onReceive here reacts only to the language
     * change, so a switch-activity broadcast reaches a subclass's onReceive override without being
     * handled in this class.
     */
    protected void setFilterActions() {
        filter = new IntentFilter();
        filter.addAction(BroadcastFilters.ACTION_CHANGE_LANGUAGE);
        filter.addAction(BroadcastFilters.ACTION_SWITCH_ACTIVITY);
    }

    protected void registerReceiver() {
        setFilterActions();
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                BaseActivity.this.onReceive(context, intent);
            }
        };
        // The receiver is registered last in onCreate and unregistered in onDestroy, so it stays
        // active while the activity is in the background too.
        this.registerReceiver(receiver, filter);
    }

    protected void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BroadcastFilters.ACTION_CHANGE_LANGUAGE)) {
            resetView();
        }

    }

    /**
     * This repeats the layout steps of onCreate without registering the receiver or SDK listener
     * again. Subclass setup methods must tolerate running a second time: for example, a subclass
     * that appends to a list in init will append again.
     */
    private void resetView() {
        switchLanguage();
        setContentView(getContentViewId());
        findViews();
        initGetData();
        widgetListener();
        init();
    }

    private void switchLanguage() {
        String language = SystemUtil.getAppLanguage();
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // Examples: "zh_TW" starts with "zh" and maps to Simplified Chinese, "en_US" maps to
        // English, and "fr" builds new Locale("fr").
        if (language.startsWith("zh")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.startsWith("en")) {
            config.locale = Locale.ENGLISH;
        } else {
            config.locale = new Locale(language);
        }
        // The change applies to this activity's Resources, so only text loaded after this call
        // uses the new locale. That is why both onCreate and resetView run this before
        // setContentView.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

    }

    @Override
    protected void onDestroy() {
        // This pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 获得视图的ID
     *
     * @return 视图的ID
     */
    protected abstract int getContentViewId();

    /**
     * 查找控件
     */
    protected abstract void findViews();

    /**
     * 初始化数据
     */
    protected abstract void init();

    /**
     * 初始化传递的数据
     */
    protected abstract void initGetData();

    /**
     * 控件监听
     */
    protected abstract void widgetListener();

}
