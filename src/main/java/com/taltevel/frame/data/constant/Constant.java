/*
 * Holds app-wide settings as static fields. These are fixed broadcast action strings, server
 * addresses, and mutable values such as the current version, binary version and display flags,
 * which any code in the process can read or overwrite.
 */
package com.taltevel.frame.data.constant;

public class Constant {
    public static final String BROADCAST_INTENTFILTER = "com.taltevel.plugin.apponplugin.didload";
    public static final String UPGRADE_BROADCAST_INTENTFILTER = "com.taltevel.plugin.apponplugin.upgrade";
    private static final String SERVER_URL = "https://app.appserver.example/";
    public static String currentVersion;
    public static String forceUpgradeUrl = "";
    public static String isFirstTime;

    public static final int sdkVersion = 1;

    // check是否有版本更新
    public static String SERVER_CHECK_UPDATE_URL;
    public static final String SERVER_UPGRADE_VERSION_URL = SERVER_URL;

    public static int binaryVersion = 0;
    // appon对外属性，用于显示模式
    public static String zoomImageUrl = "";
    public static boolean bolZoomImage = true;

    // mobi访问地址
    public static String mUrl = "";

    public static boolean isAppOnForeground = true;

    public static boolean isEBP = false;

    /**
     * Private, with get and set methods; it reads 0 until setAppId is called.
     */
    private static int AppId;

    public static int getAppid() {
        return AppId;
    }

    /**
     * Builds the version-check address by appending the check path to the server base. The aid
     * parameter is set to the given appId and pcode is fixed to Android.
     */
    public static String getServerCheckUpdateUrl(String appId) {
        return SERVER_URL + "mobi/app/checkVersion.json?aid=" + appId
                + "&pcode=Android";
    }

    public static void setAppId(int appId) {
        Constant.AppId = appId;
    }
}
