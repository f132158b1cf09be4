package com.valmefen.moodo;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valmefen.moodo.activity.DeviceBindActivity;
import com.valmefen.moodo.activity.MainActivity;
import com.valnotra.wifisdk.JMGWifiDevice;
import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiSDKListener;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.LoginBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.biz.BaseBiz;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.database.CountryAreaCodeDBManager;
import com.valmefen.moodo.database.DataBaseManage;
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.valmefen.moodo.utils.UserInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        // The earlier start's process has ended: replies still on their way to its screens go nowhere.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException gone) {
                // a reply for a screen of the ended process
            }
        }
        CountryAreaCodeDBManager countries = new CountryAreaCodeDBManager();
        countries.openDatabase();
        countries.closeDatabase();
        TApplication.context.getSharedPreferences("country_imported_date", Context.MODE_PRIVATE).edit()
                .putString("imported", DateUtil.getDate()).commit();
        DataBaseManage.createDataBaseUserInfo();
        MineBiz biz = new MineBiz();
        String code = codeSentTo(mobile, () -> assertTrue(BaseBiz.checkSuccess(biz.getCode(mobile))));
        ResponseBean login = biz.login("", mobile, code, "", "", "");
        assertTrue(login.getInfo(), BaseBiz.checkSuccess(login));
        TApplication.setUserInfoBean((UserInfoBean) login.getObject());
        ResponseBean profile = biz.updateUser(nickname, "", "1");
        assertTrue(profile.getInfo(), BaseBiz.checkSuccess(profile));
        UserInfoBean user = (UserInfoBean) profile.getObject();
        LoginBean saved = new LoginBean();
        saved.setUserToken(user.getUser_token());
        UserInfoUtil.saveLoginInfo(saved);
        UserInfoUtil.setLoginStatus(true);
        TApplication.setUserInfoBean(new UserInfoBean());
        TApplication.babyBean = new BabyBean();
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

    /** The phone's album (MediaStore's images) as the picker reads it: the paths of its pictures. */
    public static class Album extends ContentProvider {
        public static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[] { path });
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A photo of one colour taken on the phone: it is the album's first picture; returns its path. */
    public static String photoInAlbum(int color) throws Exception {
        File file = File.createTempFile("photo", ".png");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Album.paths.add(0, file.getPath());
        Robolectric.setupContentProvider(Album.class, "media");
        return file.getPath();
    }

    /**
     * On the main screen of a signed-in start on the home Wi-Fi with no machine in use, the user
     * adds the machine from the device tab and it becomes the device in use; returns the new main
     * screen.
     */
    public static MainActivity bindMachine(Host host) {
        host.click(R.id.txt_add);
        host.reach(DeviceBindActivity.class);
        host.click(R.id.btn_connect);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.et_password)).setText("secret123");
        popup.findViewById(R.id.txt_confirm).performClick();
        return host.reach(MainActivity.class);
    }

    /** The parent's baby, added on an earlier start as AddBabyActivity adds it: the next start makes it the current baby. */
    public static BabyBean babyAdded(UserInfoBean parent, String name, String birthday) {
        UserInfoBean was = TApplication.userInfoBean;
        TApplication.setUserInfoBean(parent);
        BabyBean baby = new BabyBean();
        baby.setNickName(name);
        baby.setSex("1");
        baby.setBirthday(birthday);
        baby.setRelations("Mother");
        baby.setAvatar("");
        ResponseBean added = new BabyBiz().addBaby(baby);
        TApplication.setUserInfoBean(was);
        assertTrue(added.getInfo(), BaseBiz.checkSuccess(added));
        return (BabyBean) added.getObject();
    }

    /** Runs the action with the phone off the network: every request meanwhile fails as with no connection. */
    public static void offline(Runnable action) throws Exception {
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            action.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** The text of the QR code that the picture is, read as a pure code; null when it shows none. */
    public static String qr(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
