/*
 * Receives an OAuth result through separate failure and success callbacks.
 */
package callbacks;

import oauth.BaseOauthResult;

public interface ResultCallback {
    void onFailure(BaseOauthResult baseAuthResult);

    void onSuccess(BaseOauthResult baseAuthResult);
}
