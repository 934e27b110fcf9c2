// Stand-in for the JPush SDK's JPushInterface (the push service is not here): the setters keep what
// they are given.
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.JPushCollectControl;

/**
 * Each setter ignores its Context and only stores its value in a public static field; nothing
 * reaches a push service here.
 */
public class JPushInterface {
    public static BasicPushNotificationBuilder defaultPushNotificationBuilder;
    public static JPushCollectControl collectControl;
    public static Boolean geofenceEnable;
    public static Boolean dataInsightsEnable;
    public static Boolean lbsEnable;
    public static Boolean smartPushEnable;

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultPushNotificationBuilder = builder;
    }

    public static void setCollectControl(Context context, JPushCollectControl control) {
        collectControl = control;
    }

    public static void setGeofenceEnable(Context context, boolean enable) {
        geofenceEnable = enable;
    }

    public static void setDataInsightsEnable(Context context, boolean enable) {
        dataInsightsEnable = enable;
    }

    public static void setLbsEnable(Context context, boolean enable) {
        lbsEnable = enable;
    }

    public static void setSmartPushEnable(Context context, boolean enable) {
        smartPushEnable = enable;
    }
}
