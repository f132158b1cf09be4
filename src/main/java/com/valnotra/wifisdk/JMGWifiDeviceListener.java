package com.valnotra.wifisdk;

/**
 * JMGWifi设备监听
 */
public class JMGWifiDeviceListener
{
    /**
     * 登录设备回调
     *
     * @param device   返回的设备
     * @param result   错误码
     */
    public void didLogin(JMGWifiDevice device, int result)
    {
    }
    
    /**
     * 设备上线回调
     *
     * @param device   返回的设备
     * @param isOnline 是否在线
     */
    public void didDeviceOnline(JMGWifiDevice device, boolean isOnline)
    {
    }
    
    /**
     * 接收到设备数据回调
     *
     * @param jsonString 返回的数据
     * @param result     错误码
     */
    public void didReceiveData(String jsonString, int result)
    {
    }
    
    /**
     * 设备断开回调
     *
     * @param device   返回的设备
     * @param result   错误码
     */
    public void didDisconnected(JMGWifiDevice device, int result)
    {
    }
}
