/*
 * Holds the payment-way keys, an app id and the app's storage folder paths.
 */
package com.talnemex.travel.client;

import android.os.Environment;

public class LecoConstant {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String PAY_WAY_WEIXIN = "weixinApp";
    public static final String PAY_WAY_ALIPAY = "alipay";
    /**
     * Evaluated once at class load. The three subpaths copy it then, so reassigning it later
     * leaves them unchanged.
     */
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/xiangying";
    public static String SDCARD_PATH_SOURCE = SDCARD_PATH + "/source/";
    public static String SDCARD_PATH_PHOTO = SDCARD_PATH + "/photo/";
    public static String SDCARD_CACHE = SDCARD_PATH + "/cache/";
}
