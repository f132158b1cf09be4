/*
 * Wraps one XPGWifiDevice: accessors and commands delegate to it, and its callbacks reach a
 * JMGWifiDeviceListener through the relay in mDeviceListener, which hands on this wrapper instead
 * of the raw device. Commands are JSON strings, where cmd 1 carries data points in entity0 and cmd
 * 2 asks for status. login and isBind read the UID and token that JMGWifiSDK stores in DataCore,
 * so they belong after a successful user login. Wrappers count as equal when their MAC addresses
 * match, since JMGWifiSDK makes fresh ones on each discovery.
 */
package com.valnotra.wifisdk;

import android.util.Log;

import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiDeviceListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JMGWifiDevice
{
    /**
     * Passes this wrapper on as the device of a disconnect or login.
     */
    private XPGWifiDeviceListener mDeviceListener = new XPGWifiDeviceListener()
    {
        @Override
        public void didDisconnected(XPGWifiDevice device, int result)
        {
            // The user listener field is read when each event fires, so a listener swapped in
            // through setDeviceListener gets the next event, and with none set the event is
            // dropped.
            if (mJMGDeviceListener != null)
            {
                mJMGDeviceListener.didDisconnected(JMGWifiDevice.this, result);
            }
        }

        @Override
        public void didLogin(XPGWifiDevice device, int result)
        {
            // Only the result code is logged; the raw device argument is not used, as the wrapper
            // stands in for it.
            Log.i("JMGWifiDevice", "didLogin: " + result);

            if (mJMGDeviceListener != null)
            {
                mJMGDeviceListener.didLogin(JMGWifiDevice.this, result);
            }
        }

        @Override
        public void didDeviceOnline(XPGWifiDevice device, boolean isOnline)
        {
        }

        @Override
        public void didReceiveData(XPGWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result)
        {
            if (dataMap != null)
            {
                Log.i("JMGWifiDevice", "didReceiveData: " + dataMap.get("data"));

                if (mJMGDeviceListener != null)
                {
                    // Only the value under the "data" key goes on, as its toString(); the other
                    // entries of the map are not forwarded.
                    mJMGDeviceListener.didReceiveData(dataMap.get("data").toString(), result);
                }
            }
            else
            {
                // With no map the listener still gets the result code, with null in place of data.
                Log.i("JMGWifiDevice", "didReceiveData: " + dataMap);
                if (mJMGDeviceListener != null)
                {
                    mJMGDeviceListener.didReceiveData(null, result);
                }
            }
        }
    };

    /**
     * Every accessor and command delegates here, so this must be set through the one-argument
     * constructor before any of them is called.
     */
    private XPGWifiDevice mDevice;

    /**
     * Target of the relay in mDeviceListener; while null, device events are dropped.
     */
    private JMGWifiDeviceListener mJMGDeviceListener;

    public JMGWifiDevice()
    {

    }

    public JMGWifiDevice(XPGWifiDevice device)
    {
        mDevice = device;
    }

    public XPGWifiDevice getDevice()
    {
        return mDevice;
    }

    /**
     * 设置设备监听
     *
     * @param deviceListener 设备监听
     */
    public void setDeviceListener(JMGWifiDeviceListener deviceListener)
    {
        // The relay is registered before the user listener is stored, but each relay method checks
        // for null, so an event landing between these two lines is just dropped; calling again
        // keeps the same relay and replaces only the user listener.
        mDevice.setListener(mDeviceListener);
        mJMGDeviceListener = deviceListener;
    }

    /**
     * 获取设备mac地址
     *
     * @return 设备mac地址
     */
    public String getMacAddress()
    {
        return mDevice.getMacAddress();
    }

    /**
     * 获取设备did
     *
     * @return 设备did
     */
    public String getDid()
    {
        return mDevice.getDid();
    }

    /**
     * 获取设备passcode
     *
     * @return 设备passcode
     */
    public String getPasscode()
    {
        return mDevice.getPasscode();
    }

    /**
     * 获取设备ip地址
     *
     * @return 设备ip地址
     */
    public String getIPAddress()
    {
        return mDevice.getIPAddress();
    }

    /**
     * 获取设备产品ID
     *
     * @return 设备产品ID
     */
    public String getProductKey()
    {
        return mDevice.getProductKey();
    }

    /**
     * 获取设备产品名称
     *
     * @return 设备产品名称
     */
    public String getProductName()
    {
        return mDevice.getProductName();
    }

    /**
     * 获取设备备注
     *
     * @return 设备备注
     */
    public String getRemark()
    {
        return mDevice.getRemark();
    }

    /**
     * 查询设备是否已连接
     *
     * @return true或false
     */
    public boolean isConnected()
    {
        return mDevice.isConnected();
    }

    /**
     * 查询设备是否在局域网
     *
     * @return true或false
     */
    public boolean isLAN()
    {
        return mDevice.isLAN();
    }

    /**
     * 查询设备是否在线
     *
     * @return true或false
     */
    public boolean isOnline()
    {
        return mDevice.isOnline();
    }

    /**
     * 检查设备是否被禁用
     *
     * @return true或false
     */
    public boolean isDisabled()
    {
        return mDevice.isDisabled();
    }

    /**
     * 获取硬件信息
     */
    public void getHardwareInfo()
    {
        mDevice.getHardwareInfo();
    }

    /**
     * 断开设备连接
     */
    public void disconnect()
    {
        mDevice.disconnect();
    }

    /**
     * 登录设备
     */
    public void login()
    {
        Log.i("JMGWifiDevice", "LOGIN");
        // Uses the UID and token JMGWifiSDK stored after a successful user login; before that both
        // are still null.
        mDevice.login(DataCore.sUID, DataCore.sToken);
    }

    /**
     * 设备是否已经绑定
     *
     * @return 判断结果
     */
    public boolean isBind()
    {
        // Binding is checked against the UID of the current session in DataCore.
        return mDevice.isBind(DataCore.sUID);
    }

    /**
     * 请求查询设备当前状态的指令
     */
    public void queryStatus()
    {
        JSONObject json = new JSONObject();
        try
        {
            // The whole message is {"cmd":2} with no entity part.
            json.put("cmd", 2);
            mDevice.write(json.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 写数据
     *
     * @param key   数据点名称
     * @param value 数据点的值
     */
    public void writeData(String key, Object value)
    {
        try
        {
            // writeData("power", true) sends {"cmd":1,"entity0":{"power":true}}. A null value
            // removes the key so entity0 is sent empty, while a null key or a NaN or infinite
            // number raises JSONException, which is only printed, and nothing is written.
            JSONObject jsonsend = new JSONObject();
            jsonsend.put("cmd", 1);
            JSONObject jsonparam = new JSONObject();
            jsonparam.put(key, value);
            jsonsend.put("entity0", jsonparam);
            mDevice.write(jsonsend.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 写数据
     *
     * @param values 数据点名称及其值
     */
    public void writeData(HashMap<String, Object> values)
    {
        // Rejected up front rather than writing a command with an empty entity0.
        if (values == null || values.size() == 0)
            throw new IllegalArgumentException("values is null or size is 0");

        try
        {
            // The same write command as writeData(key, value); for example {"a":1,"b":2}
            // becomes {"cmd":1,"entity0":{"a":1,"b":2}}.
            JSONObject jsonsend = new JSONObject();
            jsonsend.put("cmd", 1);

            JSONObject jsonparam = new JSONObject();

            // HashMap gives keys in no fixed order, which the JSON object does not depend on; each
            // value follows the same null and NaN rules as the single-key form.
            Iterator<String> iterator = values.keySet().iterator();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                jsonparam.put(key, values.get(key));
            }

            jsonsend.put("entity0", jsonparam);
            mDevice.write(jsonsend.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int hashCode()
    {
        // Hash and equality both use the MAC address, so wrappers made anew for each discovery of
        // the same device match each other in sets and lists.
        return getMacAddress().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof JMGWifiDevice && getMacAddress().equals(((JMGWifiDevice) obj).getMacAddress());
    }
}
