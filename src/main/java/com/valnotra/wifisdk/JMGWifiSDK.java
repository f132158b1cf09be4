/*
 * Singleton front for the shared XPGWifiSDK. init starts the library with Constants.APP_ID and
 * registers mSDKListener, which turns each library callback into a JMGWifiSDKListener call,
 * wrapping discovered devices in JMGWifiDevice and dropping device and did arguments. A successful
 * anonymous login leaves the UID and token in DataCore, and logout, getBoundDevices, bindDevice
 * and unbindDevice read them from there, so the order is init, userLogin, wait for didUserLogin
 * with STATUS_SUCCESS, then the rest.
 */
package com.valnotra.wifisdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;
import com.xtremeprog.xpgconnect.XPGWifiSDKListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JMGWifiSDK
 */
public class JMGWifiSDK
{
    /**
     * Created lazily by getInstance; the constructor is private so this is the only instance.
     */
    private static JMGWifiSDK sInstance;

    private JMGWifiSDKListener mJMGSDKListener;
    
    private JMGWifiSDK()
    {
    }

    /**
     * 获取SDK实例对象
     *
     * @return SDK实例
     */
    public static JMGWifiSDK getInstance()
    {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer one from each creating an instance.
        if (sInstance == null)
        {
            synchronized (JMGWifiSDK.class)
            {
                if (sInstance == null)
                {
                    sInstance = new JMGWifiSDK();
                }
            }
        }

        return sInstance;
    }

    /**
     * 统一监听
     */
    private XPGWifiSDKListener mSDKListener = new XPGWifiSDKListener()
    {
        @Override
        public void didSetDeviceWifi(int error, XPGWifiDevice device)
        {
            // The device argument is dropped; only the error code reaches the listener.
            if (mJMGSDKListener != null)
                mJMGSDKListener.didSetDeviceWifi(error);
        }

        @Override
        public void didDiscovered(int error, List<XPGWifiDevice> devicesList)
        {
            Log.i("JMGWifiSDK", "didDiscovered error:" + error + ",devicesList:" + devicesList);

            if (mJMGSDKListener != null)
            {
                // Each callback builds new wrappers with no device listener, so callers must call
                // setDeviceListener on them before login and compare them with equals, which goes
                // by MAC address.
                List<JMGWifiDevice> list = new ArrayList<JMGWifiDevice>();

                for (int i = 0; i < devicesList.size(); ++i)
                {
                    list.add(new JMGWifiDevice(devicesList.get(i)));
                }

                mJMGSDKListener.didDiscovered(error, list);
            }
        }

        @Override
        public void didUserLogin(int error, String errorMessage, String uid, String token)
        {
            Log.i("JMGWifiSDK", "error:" + error + "uid:" + uid);
            
            // Stored before the listener runs, so the listener can call login, bind or
            // getBoundDevices right away. A failed login keeps the session stored before.
            if (error == JMGWifiStatusCode.STATUS_SUCCESS)
            {
                DataCore.sUID = uid;
                DataCore.sToken = token;
            }

            if (mJMGSDKListener != null)
                mJMGSDKListener.didUserLogin(error, errorMessage);
        }

        @Override
        public void didUserLogout(int error, String errorMessage)
        {
            if (mJMGSDKListener != null)
                mJMGSDKListener.didUserLogout(error, errorMessage);
        }

        @Override
        public void didBindDevice(int error, String errorMessage, String did)
        {
            // The did of the bound device is dropped; the listener gets only the code and message.
            if (mJMGSDKListener != null)
                mJMGSDKListener.didBindDevice(error, errorMessage);
        }

        @Override
        public void didUnbindDevice(int error, String errorMessage, String did)
        {
            if (mJMGSDKListener != null)
                mJMGSDKListener.didUnbindDevice(error, errorMessage);
        }
    };
    
    /**
     * 设置SDK监听
     *
     * @param sdkListener SDK监听
     */
    public void setSDKListener(JMGWifiSDKListener sdkListener)
    {
        // May be set before or after init, since each callback reads this field when it fires;
        // null silences every callback.
        mJMGSDKListener = sdkListener;
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文对象
     */
    public void init(Context context)
    {
        if(context == null)
            throw new IllegalArgumentException("context is null!");

        Log.i("JMGWifiSDK", "init:");

        // Passes the application context rather than the caller's, so an Activity handed in is not
        // the one given to the library.
        XPGWifiSDK.sharedInstance().startWithAppID(context.getApplicationContext(), Constants.APP_ID);
        // 关闭SDK日志
        XPGWifiSDK.sharedInstance().setLogLevel(XPGWifiSDK.GizLogPrintLevel.GizLogPrintNone, false);
        // Registered after start, and every library callback then goes through mSDKListener.
        XPGWifiSDK.sharedInstance().setListener(mSDKListener);
    }
    
    /**
     * 用户登录
     */
    public void userLogin()
    {
        // The outcome arrives in didUserLogin, which stores the UID and token only on success.
        XPGWifiSDK.sharedInstance().userLoginAnonymous();
    }
    
    /**
     * 用户退出
     */
    public void userLogout()
    {
        // With no stored UID no logout request is sent at all.
        if(!TextUtils.isEmpty(DataCore.sUID))
            XPGWifiSDK.sharedInstance().userLogout(DataCore.sUID);
    }
    
    /**
     * 获取已绑定的设备列表
     */
    public void getBoundDevices()
    {
        // Throws instead of sending a request without a session; call only after didUserLogin
        // reported success.
        if(TextUtils.isEmpty(DataCore.sUID))
            throw new IllegalArgumentException("uid is null!");

        if(TextUtils.isEmpty(DataCore.sToken))
            throw new IllegalArgumentException("token is null!");

        // Results are filtered to the single product key in Constants; the listener documents
        // didDiscovered as the callback for this list.
        XPGWifiSDK.sharedInstance().getBoundDevices(DataCore.sUID, DataCore.sToken, Arrays.asList(Constants.PRODUCT_KEY));
    }
    
    /**
     * 发送设备的WIFI信息
     *
     * @param ssid     wifi ssid
     * @param password wifi 密码
     */
    public void setDeviceWifi(String ssid, String password)
    {
        // Uses AirLink configuration; the outcome reaches the listener through didSetDeviceWifi as
        // an error code only.
        XPGWifiSDK.sharedInstance().setDeviceWifi(ssid, password, XPGWifiSDK.XPGWifiConfigureMode.XPGWifiConfigureModeAirLink, 60);
    }
    
    /**
     * 绑定设备
     *
     * @param device 设备
     */
    public void bindDevice(JMGWifiDevice device)
    {
        // Unlike getBoundDevices there is no session check here, so the stored UID and token go
        // out as they are, with the device's did, passcode and remark.
        XPGWifiSDK.sharedInstance().bindDevice(DataCore.sUID, DataCore.sToken, device.getDid(), device.getPasscode(), device.getRemark());
    }
    
    /**
     * 解绑定设备
     *
     * @param device 设备
     */
    public void unbindDevice(JMGWifiDevice device)
    {
        XPGWifiSDK.sharedInstance().unbindDevice(DataCore.sUID, DataCore.sToken, device.getDid(), device.getPasscode());
    }
}
