/*
 * Adds an authorization code and state to the shared OAuth result fields, and renders all of them
 * as one readable line.
 */
package oauth;

public final class BdOauthResult extends BaseOauthResult {
    public String code;
    public String state;

    @Override
    public final String toString() {
        return "BdOauthResult: , code=" + this.code + ", state = " + this.state + ", isDegrade = " + this.isDegrade + ", isVisibleAuth = " + this.isVisibleAuth + ", isInstallBdApp = " + this.isInstallBdApp + ", isPassNewVersion = " + this.isPassNewVersion + ", retCode = " + this.retCode + ", retMsg = " + getRetMsg() + ", retSubCode = " + this.retSubCode + ", retSubMsg = " + this.retSubMsg + ", appVersion = " + this.appVersion + ", passSdkVersion = " + this.passSdkVersion + ", allowLaunchAuthApp = " + this.allowLaunchAuthApp + ", loginStateBeforeAuth = " + this.loginStateBeforeAuth + ", loginStateAfterAuth = " + this.loginStateAfterAuth;
    }
}
