/*
 * App ID and product key JMGWifiSDK hands the device library.
 */
package com.valnotra.wifisdk;

public class Constants
{
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String PRODUCT_KEY = "YOUR_PRODUCT_KEY";
}
