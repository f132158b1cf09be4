package com.valnotra.wifisdk;

import java.util.List;

/**
 * JMGWifiSDK监听
 */
public class JMGWifiSDKListener
{
    /**
     * 发送设备的WIFI信息回调
     *
     * @param status 错误码
     */
    public void didSetDeviceWifi(int status)
    {
    }

    /**
     * 获取已绑定设备回调
     *
     * @param status      错误码
     * @param devicesList 设备列表
     */
    public void didDiscovered(int status, List<JMGWifiDevice> devicesList)
    {
    }

    /**
     * 用户登录回调
     *
     * @param status        错误码
     * @param statusMessage 错误信息
     */
    public void didUserLogin(int status, String statusMessage)
    {
    }

    /**
     * 用户退出回调
     *
     * @param status        错误码
     * @param statusMessage 错误信息
     */
    public void didUserLogout(int status, String statusMessage)
    {
    }

    /**
     * 绑定设备回调
     *
     * @param status        错误码
     * @param statusMessage 错误信息
     */
    public void didBindDevice(int status, String statusMessage)
    {
    }

    /**
     * 解绑定设备回调
     *
     * @param status        错误码
     * @param statusMessage 错误信息
     */
    public void didUnbindDevice(int status, String statusMessage)
    {
    }
}
