/*
 * Runs one of three billing-service requests when called, picked by mode, and reports each outcome
 * to the listener rather than returning it. Every branch checks the same things in the same order.
 * First it checks that the client is ready, then that the client supports the feature. Next it
 * reads the service reference under the client's lock. Finally it prepares a Bundle from the
 * library version, session id and timestamp and passes it to the service with a
 * BillingServiceCallback that wraps the listener. Any exception thrown along the way is reported
 * through the client's fail helpers, as disconnected for DeadObjectException and as an internal
 * error otherwise.
 */
package billing;

import android.os.Bundle;
import android.os.DeadObjectException;

import io.flutter.plugins.inapppurchase.f_2;

import java.util.concurrent.Callable;

public final class BillingCallable implements Callable {
    // 0 requests the billing config; 1 and any other value run the two alternative-billing-only requests
    public final int mode;
    public final BillingClientImpl billingClient;
    /**
     * Each branch casts this to f_2 outside its try block, so a listener of any other type throws
     * ClassCastException out of call instead of reaching a fail helper.
     */
    public final Object listener;

    public BillingCallable(BillingClientImpl billingClient, Object listener, int mode) {
        this.mode = mode;
        this.billingClient = billingClient;
        this.listener = listener;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        com.google.android.gms.internal.play_billing.d service;
        // The mode picks both the feature flag that is checked and the service method that is
        // invoked: 0 uses billingConfigSupported with q, 1 uses alternativeBillingOnlySupported
        // with o, and any other value uses that same flag with r.
        switch (this.mode) {
            case 0:
                BillingClientImpl billingClientImpl = this.billingClient;
                f_2 billingResponseListener = (f_2) this.listener;
                try {
                    // Unlike the other modes, a client that is not ready is reported here by
                    // logBillingResult with codes 2 and 13 and a direct call on the listener, not
                    // through a fail helper.
                    if (!billingClientImpl.isReady()) {
                        com.google.android.gms.internal.play_billing.w.h("BillingClient", "Service disconnected.");
                        BillingResult disconnectedResult = BillingErrors.serviceDisconnected;
                        billingClientImpl.logBillingResult(2, 13, disconnectedResult);
                        billingResponseListener.e(disconnectedResult, null);
                    } else if (!billingClientImpl.billingConfigSupported) {
                        com.google.android.gms.internal.play_billing.w.h("BillingClient", "Current client doesn't support get billing config.");
                        BillingResult unsupportedResult = BillingErrors.billingConfigNotSupported;
                        billingClientImpl.logBillingResult(32, 13, unsupportedResult);
                        billingResponseListener.e(unsupportedResult, null);
                    } else {
                        // The service is read once under lock and only the local copy is
                        // used afterwards. If it is cleared concurrently after this point, the
                        // call goes to the old binder rather than dereferencing null.
                        synchronized (billingClientImpl.lock) {
                            service = billingClientImpl.service;
                        }
                        // Null is still possible after isReady passed, because the service can be
                        // cleared before the lock is taken; this case is reported as disconnected
                        // with code 107.
                        if (service == null) {
                            billingClientImpl.failBillingConfigRequest(billingResponseListener, BillingErrors.serviceDisconnected, 107, null);
                        } else {
                            String packageName = billingClientImpl.context.getPackageName();
                            String str = billingClientImpl.libraryVersion;
                            String str2 = billingClientImpl.sessionId;
                            long j = billingClientImpl.sessionTimestamp;
                            int i2 = com.google.android.gms.internal.play_billing.w.a;
                            Bundle bundle = new Bundle();
                            // w.b is given the new bundle together with the library version,
                            // session id and session timestamp, and the bundle is then sent with
                            // the package name and a callback holding the listener, logger and
                            // logging session.
                            com.google.android.gms.internal.play_billing.w.b(bundle, str, str2, j);
                            ((com.google.android.gms.internal.play_billing.b) service).q(packageName, bundle, new BillingServiceCallback(billingResponseListener, billingClientImpl.logger, billingClientImpl.loggingSession, (byte) 0));
                        }
                    }
                } catch (DeadObjectException e) {
                    // DeadObjectException has to be caught before Exception, which it extends, or
                    // the second catch would make it unreachable; both catches pass code 62 and
                    // differ only in the result.
                    billingClientImpl.failBillingConfigRequest(billingResponseListener, BillingErrors.serviceDisconnected, 62, e);
                } catch (Exception e) {
                    billingClientImpl.failBillingConfigRequest(billingResponseListener, BillingErrors.internalError, 62, e);
                }
                // The return value is always null, so callers get outcomes from the listener only.
                return null;
            // This branch follows the same sequence as mode 0, but every failure, including a
            // client that is not ready, goes through failAlternativeBillingOnlyCheck, and
            // exceptions use code 70.
            case 1:
                BillingClientImpl billingClientImpl2 = this.billingClient;
                f_2 billingResponseListener2 = (f_2) this.listener;
                try {
                    if (!billingClientImpl2.isReady()) {
                        billingClientImpl2.failAlternativeBillingOnlyCheck(billingResponseListener2, BillingErrors.serviceDisconnected, 2, null);
                    } else if (!billingClientImpl2.alternativeBillingOnlySupported) {
                        com.google.android.gms.internal.play_billing.w.h("BillingClient", "Current client doesn't support alternative billing only.");
                        billingClientImpl2.failAlternativeBillingOnlyCheck(billingResponseListener2, BillingErrors.alternativeBillingOnlyNotSupported, 66, null);
                    } else {
                        synchronized (billingClientImpl2.lock) {
                            service = billingClientImpl2.service;
                        }
                        if (service == null) {
                            billingClientImpl2.failAlternativeBillingOnlyCheck(billingResponseListener2, BillingErrors.serviceDisconnected, 107, null);
                        } else {
                            String packageName2 = billingClientImpl2.context.getPackageName();
                            String str3 = billingClientImpl2.libraryVersion;
                            String str4 = billingClientImpl2.sessionId;
                            long j2 = billingClientImpl2.sessionTimestamp;
                            int i3 = com.google.android.gms.internal.play_billing.w.a;
                            Bundle bundle2 = new Bundle();
                            com.google.android.gms.internal.play_billing.w.b(bundle2, str3, str4, j2);
                            ((com.google.android.gms.internal.play_billing.b) service).o(packageName2, bundle2, new BillingServiceCallback(billingResponseListener2, billingClientImpl2.logger, billingClientImpl2.loggingSession));
                        }
                    }
                } catch (DeadObjectException e) {
                    billingClientImpl2.failAlternativeBillingOnlyCheck(billingResponseListener2, BillingErrors.serviceDisconnected, 70, e);
                } catch (Exception e) {
                    billingClientImpl2.failAlternativeBillingOnlyCheck(billingResponseListener2, BillingErrors.internalError, 70, e);
                }
                return null;
            // This branch runs for mode 2 and for any value not matched above, including
            // negatives; it mirrors mode 1 but calls r and failAlternativeBillingOnlyRequest, and
            // exceptions use code 69.
            default:
                BillingClientImpl billingClientImpl3 = this.billingClient;
                f_2 billingResponseListener3 = (f_2) this.listener;
                try {
                    if (!billingClientImpl3.isReady()) {
                        billingClientImpl3.failAlternativeBillingOnlyRequest(billingResponseListener3, BillingErrors.serviceDisconnected, 2, null);
                    } else if (!billingClientImpl3.alternativeBillingOnlySupported) {
                        com.google.android.gms.internal.play_billing.w.h("BillingClient", "Current client doesn't support alternative billing only.");
                        billingClientImpl3.failAlternativeBillingOnlyRequest(billingResponseListener3, BillingErrors.alternativeBillingOnlyNotSupported, 66, null);
                    } else {
                        synchronized (billingClientImpl3.lock) {
                            service = billingClientImpl3.service;
                        }
                        if (service == null) {
                            billingClientImpl3.failAlternativeBillingOnlyRequest(billingResponseListener3, BillingErrors.serviceDisconnected, 107, null);
                        } else {
                            String packageName3 = billingClientImpl3.context.getPackageName();
                            String str5 = billingClientImpl3.libraryVersion;
                            String str6 = billingClientImpl3.sessionId;
                            long j3 = billingClientImpl3.sessionTimestamp;
                            int i4 = com.google.android.gms.internal.play_billing.w.a;
                            Bundle bundle3 = new Bundle();
                            com.google.android.gms.internal.play_billing.w.b(bundle3, str5, str6, j3);
                            ((com.google.android.gms.internal.play_billing.b) service).r(packageName3, bundle3, new BillingServiceCallback(billingResponseListener3, billingClientImpl3.logger, billingClientImpl3.loggingSession, (char) 0));
                        }
                    }
                } catch (DeadObjectException e) {
                    billingClientImpl3.failAlternativeBillingOnlyRequest(billingResponseListener3, BillingErrors.serviceDisconnected, 69, e);
                } catch (Exception e) {
                    billingClientImpl3.failAlternativeBillingOnlyRequest(billingResponseListener3, BillingErrors.internalError, 69, e);
                }
                return null;
        }
    }
}
