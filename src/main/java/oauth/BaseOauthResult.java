/*
 * Plain mutable fields for subclasses to fill, which start as false, 0 or null. Only retMsg has a
 * getter.
 */
package oauth;

/**
 * Fields shared by every OAuth result: the return codes and messages, and how the authorization ran.
 */
public class BaseOauthResult {
    public boolean isDegrade;
    public boolean isVisibleAuth;
    public boolean isInstallBdApp;
    public boolean isPassNewVersion;
    public int retCode;
    public String retMsg;
    public int retSubCode;
    public String retSubMsg;
    public String appVersion;
    public String passSdkVersion;
    /**
     * allowLaunchAuthApp and the two loginState flags are independent booleans that all start as
     * false.
     */
    public boolean allowLaunchAuthApp;
    public boolean loginStateBeforeAuth;
    public boolean loginStateAfterAuth;

    public String getRetMsg() {
        return retMsg;
    }
}
