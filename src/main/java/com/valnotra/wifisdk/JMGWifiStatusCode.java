/*
 * Integer codes passed as result or status to the listener callbacks. STATUS_SUCCESS is zero and
 * every other code is negative; of all of them, the shown code compares only STATUS_SUCCESS, in
 * the user-login handler.
 */
package com.valnotra.wifisdk;

/**
 * JMGWifi错误码
 */
public class JMGWifiStatusCode
{
    /**
     * The one value treated as success; didUserLogin stores the session only when the error equals
     * it, and the handlers pass every code on unchanged.
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * Codes without a note mean only what their names say; compare results against these constants
     * rather than raw numbers.
     */
    public static final int STATUS_GENERAL = -1;
    public static final int STATUS_NOT_IMPLEMENTED = -2;
    public static final int STATUS_PACKET_DATALEN = -4;
    public static final int STATUS_CONNECTION_ID = -5;
    public static final int STATUS_PACKET_CHECKSUM = -8;
    public static final int STATUS_NOT_LOGINED = -10;
    public static final int STATUS_SET_SOCK_OPT = -14;
    public static final int STATUS_THREAD_CREATE = -15;
    public static final int STATUS_INVALID_PARAM = -20;
    /**
     * 错误包
     */
    public static final int STATUS_DISCOVERY_MISMATCH = -13;
    /**
     * MQTT错误
     */
    public static final int STATUS_MQTT_FAIL = -12;
    /**
     * 设备没有连接设备路由器
     */
    public static final int STATUS_NOT_CONNECTED = -11;
    /**
     * 用户认证错误(UID,Token)
     */
    public static final int STATUS_LOGIN_VERIFY_FAILED = -9;
    /**
     * 已发送connection, 但是连接未建立
     */
    public static final int STATUS_CONNECTION_CLOSED = -7;
    /**
     * 连接池已满
     */
    public static final int STATUS_CONNECTION_POOL_FULLED = -17;
    /**
     * 无效的ClienID
     */
    public static final int STATUS_NULL_CLIENT_ID = -18;
    /**
     * 连接非正常断开
     */
    public static final int STATUS_CONNECTION_ERROR = -19;
    /**
     * 连接超时
     */
    public static final int STATUS_CONNECT_TIMEOUT = -21;
    /**
     * 无效版本
     */
    public static final int STATUS_INVALID_VERSION = -22;
    public static final int STATUS_INSUFFICIENT_MEM = -23;
    /**
     * 覆盖原链接线程忙
     */
    public static final int STATUS_THREAD_BUSY = -24;
    /**
     * HTTP错误
     */
    public static final int STATUS_HTTP_FAIL = -25;
    public static final int STATUS_GET_PASSCODE_FAIL = -26;
    /**
     * DNS解析错误
     */
    public static final int STATUS_DNS_FAILED = -27;
    /**
     * 与设备连接超时，设备可能未在SoftAP模式
     */
    public static final int STATUS_CONFIGURE_TIMEOUT = -40;
    /**
     * Constants are ordered by neither value nor name and the values skip numbers, so search the
     * whole class before adding one; two names sharing a value would make a reported code
     * ambiguous.
     */
    public static final int STATUS_CONNECTION_NO_GATEWAY = -44;
    public static final int STATUS_CONNECTION_REFUSED = -45;
    public static final int STATUS_CONFIGURE_SENDFAILED = -41;
    public static final int STATUS_IS_RUNNING = -46;
    public static final int STATUS_UNSUPPORTED_API = -47;
    public static final int STATUS_RAW_DATA_TRANSMIT = -48;
    /**
     * 扫描的SoftAP模式下的SSID同需要配置的SSID不相同
     */
    public static final int STATUS_CONFIGURE_SSID_NOT_MATCHED = -39;
    /**
     * SDK没有初始化成功
     */
    public static final int STATUS_START_SDK_FAILED = -49;
    /**
     * 设备没有处于SoftAP流程
     */
    public static final int STATUS_NOT_IN_SOFTAPMODE = -42;
    /**
     * 非法数据格式
     */
    public static final int STATUS_UNRECOGNIZED_DATA = -43;
}
