package cn.renridor.android;

/**
 * 构建常量。
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.renridor.android";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 90;
    public static final String VERSION_NAME = "1.0.89";

    public static final String FCM_PROJECT_ID = "";
    public static final String FCM_GOOGLE_APP_ID = "";
    public static final String FCM_API_KEY = "";
    public static final String FCM_SENDER_ID = "";
}
