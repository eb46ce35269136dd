package com.sina.mail.prefs;

/**
 * 配置常量
 * 
 */
public final class PreferenceKeys {
    /**
     * Feature switches. App.isDebuggable returns the negation of releaseMode, so changing it
     * also changes logging.
     */
    public final static Boolean releaseMode = true;

    public final static Boolean enableFeatureB = true;

    public final static Boolean enableFeatureC = true;

    public final static Boolean hideNetworkDisk = true;

    /**
     * Unlike the switches above, this is neither final nor boxed and can be reassigned at runtime.
     */
    public static int maxCount = 20;
    
    // 系统版本号
    public static String sysVersionKey = "sys_version";

    // 手机ID
    public static String androidIdKey = "android_id";

    // 忽略版本号
    public static String ignoreVersionCodeKey = "ignore_version_code";

    // 首次启动标记
    public static String isFirstKey = "isFirst";

    // 屏幕分辨率：width
    public static String widthKey = "width";

    // 屏幕分辨率：height
    public static String heightKey = "height";

    // 屏幕密度
    public static String densityKey = "density";

    // 网络模式
    public static String networkModeKey = "network_mode";

    // 自动分享
    public static String autoShareKey = "auto_share";

    // 用户ID
    public static String userIdKey = "user_id";

    // 用户名
    public static String userKey = "user";

    // 密码
    public static String psdKey = "psd";

    // 收件箱
    public static String inboxKey = "inbox";

    // 包裹
    public static String parcelKey = "parcel";

    // 勿扰标记
    public static String disturbKey = "disturb";

    // 时间
    public static String timeKey = "time";

    // 通知ID
    public static String noticeIdKey = "noticeid";

    // banner
    public static String bannerKey = "banner";

    // skin
    public static String skinKey = "skin";
    
    // 上次版本号
    public static String lastVersionKey = "last_version";
}
