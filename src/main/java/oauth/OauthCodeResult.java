/*
 * Carries an OAuth authorization code on top of the shared result fields.
 */
package oauth;

public final class OauthCodeResult extends BaseOauthResult {
    public String authCode;
}
