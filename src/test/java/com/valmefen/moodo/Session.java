package com.valmefen.moodo;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valnotra.wifisdk.JMGWifiDevice;
import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiSDKListener;
import com.valmefen.moodo.bean.LoginBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.BaseBiz;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.database.CountryAraeCodeDBManager;
import com.valmefen.moodo.database.DataBaseManage;
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.valmefen.moodo.utils.UserInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.StubServer;

/** What the job tests share: the replacement server, the codes it sends, and a parent signed in on an earlier start. */
public class Session {

    /** Runs the action and returns the verification code that the server's console sent to the mobile meanwhile. */
    public static String codeSentTo(String mobile, Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile(Pattern.quote(mobile) + "\\D*(\\d{6})").matcher(console.toString());
        assertTrue("no code sent to " + mobile, m.find());
        return m.group(1);
    }

    /**
     * A parent who signed in and filled the profile on an earlier start: that start imported the
     * country codes and showed the guide, the server knows the parent and the app kept the login,
     * so the next start, a new process, signs in by itself.
     */
    public static UserInfoBean signedIn(String mobile, String nickname) throws Exception {
        StubServer.start();
        CountryAraeCodeDBManager countries = new CountryAraeCodeDBManager();
        countries.openDatabase();
        countries.closeDatabase();
        TApplication.context.getSharedPreferences("country_imported_date", Context.MODE_PRIVATE).edit()
                .putString("imported", DateUtil.getDate()).commit();
        DataBaseManage.createDataBaseUserInfo();
        MineBiz biz = new MineBiz();
        String code = codeSentTo(mobile, () -> assertTrue(BaseBiz.chekSuccess(biz.getCode(mobile))));
        ResponseBean login = biz.login("", mobile, code, "", "", "");
        assertTrue(login.getInfo(), BaseBiz.chekSuccess(login));
        TApplication.setUserInfoBean((UserInfoBean) login.getObject());
        ResponseBean profile = biz.updateUser(nickname, "", "1");
        assertTrue(profile.getInfo(), BaseBiz.chekSuccess(profile));
        UserInfoBean user = (UserInfoBean) profile.getObject();
        LoginBean saved = new LoginBean();
        saved.setUserToken(user.getUser_token());
        UserInfoUtil.saveLoginInfo(saved);
        UserInfoUtil.setLoginStatus(true);
        TApplication.setUserInfoBean(new UserInfoBean());
        TApplication.controlDevice = null;
        Context app = TApplication.context;
        PreferencesUtil.getSpUtil(app.getString(R.string.spkey_file_welcome), Context.MODE_PRIVATE)
                .putSPValue(app.getString(R.string.intent_key_boolean), true);
        return user;
    }

    /**
     * The parent's formula machine, put on the home Wi-Fi and bound on an earlier start and kept as
     * the controlled device, so the next start finds it and logs in to it.
     */
    public static JMGWifiDevice machineBound() {
        JMGWifiSDK sdk = JMGWifiSDK.getInstance();
        List<JMGWifiDevice> found = new ArrayList<>();
        sdk.setSDKListener(new JMGWifiSDKListener() {
            @Override
            public void didDiscovered(int status, List<JMGWifiDevice> devices) {
                found.addAll(devices);
            }
        });
        sdk.userLogin();
        ShadowLooper.idleMainLooper();
        sdk.setDeviceWifi("Home", "home-password");
        sdk.getBoundDevices();
        ShadowLooper.idleMainLooper();
        sdk.bindDevice(found.get(0));
        ShadowLooper.idleMainLooper();
        sdk.setSDKListener(null);
        Context app = TApplication.context;
        PreferencesUtil device = PreferencesUtil.getSpUtil(app.getString(R.string.spkey_file_device), Context.MODE_PRIVATE);
        device.putSPValue(app.getString(R.string.spkey_value_did), found.get(0).getDid());
        device.putSPValue(app.getString(R.string.spkey_value_use), true);
        return found.get(0);
    }

    /** The phone joined the Wi-Fi network ssid, as Android's ConnectivityManager and WifiManager tell it. */
    public static void onWifi(String ssid) {
        Context app = TApplication.context;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
