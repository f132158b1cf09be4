/*
 * Session UID and token, set by JMGWifiSDK after successful login.
 */
package com.valnotra.wifisdk;

public class DataCore
{
    protected static String sUID = null;

    protected static String sToken = null;
}
