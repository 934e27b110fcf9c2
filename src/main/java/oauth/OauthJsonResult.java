/*
 * Carries an OAuth result as a raw JSONObject on top of the shared fields.
 */
package oauth;

import org.json.JSONObject;

public final class OauthJsonResult extends BaseOauthResult {
    public JSONObject json;
}
