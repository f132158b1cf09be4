/*
 * Gives fragment-holding screens one start-up sequence, Wi-Fi SDK callbacks and a language-change
 * broadcast. onCreate registers the SDK listener, records the activity with the app manager and
 * applies the saved language. It then calls the five abstract hooks in a fixed order and registers
 * the receiver last. A language broadcast reruns the same view steps. The anonymous listeners hold
 * no logic: each callback goes to an empty public method of the same name, so a subclass overrides
 * only the events it needs. The receiver lives from the end of onCreate until onDestroy.
 */
package com.valmefen.moodo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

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
 * FragmentActivity基类: the same steps and hooks as BaseActivity, for screens that hold fragments.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Built anew by setFilterActions on each registerReceiver call; a subclass can override that
     * method to listen for more actions.
     */
    public IntentFilter filter;
    public BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sdkListener is a field initialiser, so it already exists by the time onCreate runs.
        JMGWifiSDK.getInstance().setSDKListener(sdkListener);
        AppManagerUtil.getAppManager().addActivity(this);
        // The locale must change before setContentView, so the inflated layout takes its strings
        // in the chosen language.
        switchLanguage();
        setContentView(getContentViewId());
        findViews();
        initGetData();
        widgetListener();
        init();
        // Registered last, so a broadcast never reaches a screen whose views have not been found
        // yet.
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, so the screen coming back to the front is registered after
        // other screens may have set their own.
        JMGWifiSDK.getInstance().setSDKListener(sdkListener);
    }

    protected JMGWifiSDKListener sdkListener = new JMGWifiSDKListener() {

        @Override
        public void didUserLogout(int status, String statusMessage) {
            BaseFragmentActivity.this.didUserLogout(status, statusMessage);
        }

        @Override
        public void didUserLogin(int status, String statusMessage) {
            BaseFragmentActivity.this.didUserLogin(status, statusMessage);
        }

        @Override
        public void didUnbindDevice(int status, String statusMessage) {
            BaseFragmentActivity.this.didUnbindDevice(status, statusMessage);
        }

        @Override
        public void didSetDeviceWifi(int status) {
            BaseFragmentActivity.this.didSetDeviceWifi(status);
        }

        @Override
        public void didDiscovered(int status, List<JMGWifiDevice> devicesList) {
            BaseFragmentActivity.this.didDiscovered(status, devicesList);
        }

        @Override
        public void didBindDevice(int status, String statusMessage) {
            BaseFragmentActivity.this.didBindDevice(status, statusMessage);
        }
    };
    public void didBindDevice(int status, String statusMessage){}
    public void didDiscovered(int status, List<JMGWifiDevice> devicesList){}
    public void didSetDeviceWifi(int status){}
    public void didUnbindDevice(int status, String statusMessage){}
    public void didUserLogin(int status, String statusMessage){}
    public void didUserLogout(int status, String statusMessage){}

    /**
     * This class never registers it; whatever it is handed to passes device data, disconnect,
     * online and login events to the hooks below.
     */
    protected JMGWifiDeviceListener deviceListener = new JMGWifiDeviceListener() {

        @Override
        public void didReceiveData(String jsonString, int result) {
            BaseFragmentActivity.this.didReceiveData(jsonString, result);
        }

        @Override
        public void didDisconnected(JMGWifiDevice device, int result) {
            BaseFragmentActivity.this.didDisconnected(device, result);
        }

        @Override
        public void didDeviceOnline(JMGWifiDevice device, boolean isOnline) {
            BaseFragmentActivity.this.didDeviceOnline(device, isOnline);
        }

        @Override
        public void didLogin(JMGWifiDevice device, int result) {
            BaseFragmentActivity.this.didLogin(device, result);
        }
    };
    public void didDeviceOnline(JMGWifiDevice device, boolean isOnline){}
    public void didDisconnected(JMGWifiDevice device, int result) {}
    public void didLogin(JMGWifiDevice device, int result) {}
    public void didReceiveData(String jsonString, int result){}

    protected void setFilterActions() {
        filter = new IntentFilter();
        filter.addAction(BroadcastFilters.ACTION_CHANGE_LANGUAGE);
        // onReceive here handles only the language action; the switch action is left to subclasses
        // that override onReceive.
        filter.addAction(BroadcastFilters.ACTION_SWITCH_ACTIVITY);
    }

    protected void registerReceiver() {
        setFilterActions();
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                BaseFragmentActivity.this.onReceive(context, intent);
            }
        };
        this.registerReceiver(receiver, filter);
    }

    protected void onReceive(Context context, Intent intent) {
        // A language change rebuilds the whole screen through resetView.
        if (intent.getAction().equals(BroadcastFilters.ACTION_CHANGE_LANGUAGE)) {
            resetView();
        }

    }

    /**
     * Repeats onCreate's view steps but skips adding the activity and registering the receiver, so
     * the screen is neither listed twice nor registered twice.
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
        // Matched by prefix: "zh" and any variant such as "zh_TW" give simplified Chinese, "en_US"
        // gives plain English, and anything else, say "fr", becomes new Locale("fr").
        if (language.startsWith("zh")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.startsWith("en")) {
            config.locale = Locale.ENGLISH;
        } else {
            config.locale = new Locale(language);
        }
        // Without this call the edited Configuration has no effect on which strings are looked up.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made at the end of onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Used at start and again after each language change; the hooks below also run a second time
     * then, so they must cope with being called twice on the same activity.
     */
    protected abstract int getContentViewId();

    protected abstract void findViews();

    protected abstract void init();

    protected abstract void initGetData();

    protected abstract void widgetListener();

}
