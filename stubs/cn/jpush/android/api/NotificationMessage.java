// Stand-in for the JPush SDK's NotificationMessage (the push service is not here).
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
}
