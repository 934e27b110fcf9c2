/*
 * Runs one of three unrelated jobs on the single target given at construction. The id readers
 * return a string or null. Kind 8 returns whatever InitBridge.fromMap gives. The billing job takes
 * the client from the BillingRequestHolder and reads its state and service under the client's
 * lock. It then probes the service outside the lock for the highest subscription and in-app levels
 * and stores them on the client. It reports at most one result through the holder and always
 * returns null.
 */
package ads.kuaishou;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import billing.BillingClientImpl;
import billing.BillingErrors;
import billing.BillingExceptionMapper;
import billing.BillingRequestHolder;
import billing.BillingResult;

import com.google.android.gms.internal.play_billing.A0_2;
import com.google.android.gms.internal.play_billing.H1_2;
import com.google.android.gms.internal.play_billing.J1_2;
import com.google.android.gms.internal.play_billing.K1_2;
import com.google.android.gms.internal.play_billing.b;
import com.google.android.gms.internal.play_billing.d;
import com.google.android.gms.internal.play_billing.e_2;
import com.google.android.gms.internal.play_billing.o1_2;
import com.google.android.gms.internal.play_billing.q1_2;
import com.google.android.gms.internal.play_billing.w;
import com.kwad.sdk.api.BaseKSAd;
import com.qq.e.comm.pi.LADI;

import gdt.InitBridge;
import gdt.LadiAdHolder;
import gdt.LadiRequestHolder;

import util.VersionCheckUtil;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The kind selects the work: 0 to 7 read an ad's request id from a holder, 8 builds from a map
 * through InitBridge, and any other value runs the billing support check. The target must have the
 * type that kind expects, or the cast throws ClassCastException.
 */
public final class MultiActionCallable implements Callable {
    /**
     * Final, so an instance runs the same job every time call runs.
     */
    public final int kind;
    public final Object target;

    public MultiActionCallable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Every case returns directly, so no case falls through into the next.
        switch (this.kind) {
            // Cases 0 to 5 differ only in holder type. Each returns the llsid as a string, or null
            // when the ad is missing, the key is absent or reading throws.
            case 0: {
                // The cast sits outside the try. A wrong target type therefore escapes call as
                // ClassCastException instead of becoming null.
                BaseAdHolder baseAdHolder = (BaseAdHolder) this.target;
                try {
                    Object value = null;
                    // The ad is read once into a local, so the null check and the read below use
                    // the same object.
                    BaseKSAd baseKSAd = baseAdHolder.ad;
                    if (baseKSAd != null) {
                        // A null extra info map throws NullPointerException here. The catch turns
                        // that into a null result, the same as a missing key.
                        value = baseKSAd.getMediaExtraInfo().get("llsid");
                    }
                    // toString turns a non-string id into text, so a Long 42 comes back as "42".
                    return value == null ? null : value.toString();
                } catch (Throwable ignored) {
                    return null;
                }
            }
            case 1: {
                FeedAdHolder feedAdHolder = (FeedAdHolder) this.target;
                try {
                    Object value = null;
                    BaseKSAd baseKSAd = feedAdHolder.ad;
                    if (baseKSAd != null) {
                        value = baseKSAd.getMediaExtraInfo().get("llsid");
                    }
                    return value == null ? null : value.toString();
                } catch (Throwable ignored) {
                    return null;
                }
            }
            case 2: {
                SplashAdHolder splashAdHolder = (SplashAdHolder) this.target;
                try {
                    Object value = null;
                    BaseKSAd baseKSAd = splashAdHolder.ad;
                    if (baseKSAd != null) {
                        value = baseKSAd.getMediaExtraInfo().get("llsid");
                    }
                    return value == null ? null : value.toString();
                } catch (Throwable ignored) {
                    return null;
                }
            }
            case 3: {
                DrawAdHolder drawAdHolder = (DrawAdHolder) this.target;
                try {
                    Object value = null;
                    BaseKSAd baseKSAd = drawAdHolder.ad;
                    if (baseKSAd != null) {
                        value = baseKSAd.getMediaExtraInfo().get("llsid");
                    }
                    return value == null ? null : value.toString();
                } catch (Throwable ignored) {
                    return null;
                }
            }
            case 4: {
                BaseAdBridge baseAdBridge = (BaseAdBridge) this.target;
                try {
                    Object value = null;
                    BaseKSAd baseKSAd = baseAdBridge.ad;
                    if (baseKSAd != null) {
                        value = baseKSAd.getMediaExtraInfo().get("llsid");
                    }
                    return value == null ? null : value.toString();
                } catch (Throwable ignored) {
                    return null;
                }
            }
            case 5: {
                NativeAdHolder nativeAdHolder = (NativeAdHolder) this.target;
                try {
                    Object value = null;
                    BaseKSAd baseKSAd = nativeAdHolder.ad;
                    if (baseKSAd != null) {
                        value = baseKSAd.getMediaExtraInfo().get("llsid");
                    }
                    return value == null ? null : value.toString();
                } catch (Throwable ignored) {
                    return null;
                }
            }
            // These ads keep their id under "request_id" rather than "llsid".
            case 6: {
                // A null ladiAd, a null map or a missing key all end as null, as in cases 0 to 5.
                LadiAdHolder ladiAdHolder = (LadiAdHolder) this.target;
                try {
                    Object value = null;
                    LADI ladi = ladiAdHolder.ladiAd;
                    if (ladi != null) {
                        value = ladi.getExtraInfo().get("request_id");
                    }
                    return value == null ? null : value.toString();
                } catch (Throwable ignored) {
                    return null;
                }
            }
            case 7: {
                LadiRequestHolder ladiRequestHolder = (LadiRequestHolder) this.target;
                try {
                    Object value = null;
                    LADI ladi = ladiRequestHolder.ladiAd;
                    if (ladi != null) {
                        value = ladi.getExtraInfo().get("request_id");
                    }
                    return value == null ? null : value.toString();
                } catch (Throwable ignored) {
                    return null;
                }
            }
            case 8:
                // There is no try here, so anything fromMap throws, or a target that is not a Map,
                // propagates out of call.
                return InitBridge.fromMap((Map) this.target);
            default: {
                // Checks which billing API levels the connected service supports and reports the outcome.
                BillingRequestHolder billingRequestHolder = (BillingRequestHolder) this.target;
                BillingClientImpl billingClientImpl = billingRequestHolder.billingClient;
                boolean connecting;
                // The state is read under the lock. State 3 returns without reporting any result.
                synchronized (billingClientImpl.lock) {
                    if (billingClientImpl.state == 3) {
                        return null;
                    }
                    // Records whether the client was in state 1 at this moment. The value is not
                    // read again, and it goes to every reportFailure and to getElapsedTime.
                    connecting = billingClientImpl.state == 1;
                }
                Bundle bundle = null;
                if (!TextUtils.isEmpty(null)) {
                    bundle = new Bundle();
                    bundle.putString("accountName", null);
                    w.b(bundle, billingClientImpl.libraryVersion, billingClientImpl.sessionId, billingClientImpl.sessionTimestamp);
                }
                d service;
                // The service reference is taken once under the lock, so both probe loops use the
                // same instance even if the field changes concurrently.
                synchronized (billingClientImpl.lock) {
                    service = billingClientImpl.service;
                }
                // With no service, the client drops to state 0 and serviceDisconnected goes to both the
                // listener and the holder.
                if (service == null) {
                    BillingClientImpl client = billingRequestHolder.billingClient;
                    client.setState(0);
                    BillingResult billingResult = BillingErrors.serviceDisconnected;
                    client.notifyListener(107, billingResult);
                    billingRequestHolder.reportResult(billingResult);
                } else {
                    BillingClientImpl billingClientImpl2 = billingRequestHolder.billingClient;
                    // The package name is sent with every probe in both loops.
                    String packageName = billingClientImpl2.context.getPackageName();
                    int response = 3;
                    // Probes from 25 downward and stops at the first level the service answers 0
                    // for. For example, a service accepting up to 17 fails 25 through 18, stops at
                    // 17, and sets both flags below to true.
                    int subsVersion = 25;
                    int errorCode = 1;
                    try {
                        while (true) {
                            if (subsVersion < 3) {
                                // When no level is accepted, 0 is recorded, so both subscription
                                // flags end up false.
                                subsVersion = 0;
                                break;
                            } else if (bundle == null) {
                                e_2 proxy = (b) service;
                                Parcel data = proxy.d();
                                // The fields are written in a fixed order: version, then package
                                // name, then type. A Parcel is read back in the order it was
                                // written.
                                data.writeInt(subsVersion);
                                data.writeString(packageName);
                                data.writeString("subs");
                                Parcel reply = proxy.e(data, 1);
                                // Only the first int of the reply is read, and it becomes
                                // response.
                                response = reply.readInt();
                                // The int is read before recycling, because the reply parcel goes
                                // back to the pool and must not be touched afterwards.
                                reply.recycle();
                            } else {
                                response = ((b) service).g(subsVersion, packageName, "subs", bundle);
                            }
                            if (response == 0) {
                                w.g("BillingClient", "highestLevelSupportedForSubs: " + subsVersion);
                                break;
                            }
                            // Each rejected level costs one service call. A service that accepts
                            // nothing takes 23 calls here, for levels 25 down to 3.
                            subsVersion--;
                        }
                        // For example, a highest subscription level of 4 sets
                        // subscriptionsSupported true and subscriptionsExtended false, because
                        // extended needs 5.
                        billingClientImpl2.subscriptionsExtended = subsVersion >= 5;
                        billingClientImpl2.subscriptionsSupported = subsVersion >= 3;
                        if (subsVersion < 3) {
                            w.g("BillingClient", "In-app billing API does not support subscription on this device.");
                            // This code matters only if the whole check fails. The in-app loop
                            // overwrites response, so a subscription-only failure can still end in
                            // OK.
                            errorCode = 9;
                        }
                        // Unlike the subscription loop, running out here stores nothing, so this
                        // loop never writes a level below 3.
                        int inAppVersion = 25;
                        while (true) {
                            if (inAppVersion < 3) {
                                break;
                            } else if (bundle == null) {
                                e_2 proxy = (b) service;
                                Parcel data = proxy.d();
                                data.writeInt(inAppVersion);
                                data.writeString(packageName);
                                data.writeString("inapp");
                                Parcel reply = proxy.e(data, 1);
                                response = reply.readInt();
                                reply.recycle();
                            } else {
                                response = ((b) service).g(inAppVersion, packageName, "inapp", bundle);
                            }
                            if (response == 0) {
                                // inAppLevel is written only on success. Otherwise it keeps its
                                // previous value, and the check below sees that value.
                                billingClientImpl2.inAppLevel = inAppVersion;
                                w.g("BillingClient", "mHighestLevelSupportedForInApp: " + inAppVersion);
                                break;
                            }
                            inAppVersion--;
                        }
                        BillingClientImpl.applyInAppLevel(billingClientImpl2, billingClientImpl2.inAppLevel);
                        // The check uses the stored level, not inAppVersion. A level of 3 or more
                        // kept from before therefore avoids code 36 even when this probe accepted
                        // nothing.
                        if (billingClientImpl2.inAppLevel < 3) {
                            w.h("BillingClient", "In-app billing API version 3 is not supported on this device.");
                            errorCode = 36;
                        }
                        // response here is the last in-app probe's answer: 0 on success, otherwise
                        // the reply at version 3.
                        BillingClientImpl.applyResponseCode(billingClientImpl2, response);
                    } catch (Exception exception) {
                        w.i("BillingClient", "Exception while checking if billing is supported; try to reconnect", exception);
                        boolean deadObject = exception instanceof DeadObjectException;
                        int failureCode;
                        // DeadObjectException is tested first because it is a subclass of
                        // RemoteException. Swapping the order would map it to 90.
                        if (deadObject) {
                            failureCode = 91;
                        } else if (exception instanceof RemoteException) {
                            failureCode = 90;
                        } else if (exception instanceof SecurityException) {
                            failureCode = 92;
                        } else {
                            failureCode = 42;
                        }
                        String details = VersionCheckUtil.isAtLeast(failureCode, 42) ? BillingExceptionMapper.map(exception) : null;
                        // Any exception drops the client to state 0. Only DeadObjectException
                        // reports serviceDisconnected; every other exception reports REMOTE_FAILURE.
                        billingRequestHolder.billingClient.setState(0);
                        // reportFailure gets the failure code, the mapped details and connecting.
                        // reportResult gets only the result.
                        billingRequestHolder.reportFailure(deadObject ? BillingErrors.serviceDisconnected : BillingErrors.REMOTE_FAILURE, failureCode, details, connecting);
                        billingRequestHolder.reportResult(deadObject ? BillingErrors.serviceDisconnected : BillingErrors.REMOTE_FAILURE);
                        // Returning here skips the response check below, so an exception path
                        // never reports a second result.
                        return null;
                    }
                    // A nonzero response means no in-app level was accepted. The code sent is
                    // whichever of 9 or 36 was set last, or 1 if neither was set.
                    if (response != 0) {
                        BillingResult unavailable = BillingErrors.BILLING_UNAVAILABLE;
                        // For example, when there is no subscription level and the stored in-app
                        // level is under 3, errorCode becomes 9 and then 36, so 36 is sent.
                        billingRequestHolder.reportFailure(unavailable, errorCode, null, connecting);
                        billingRequestHolder.reportResult(unavailable);
                    } else {
                        // Logging is wrapped so that a failure there cannot stop OK from being
                        // reported.
                        try {
                            // connecting decides which event shape is logged. The elapsed time is
                            // attached only when it is not null.
                            Long elapsedTime = billingRequestHolder.getElapsedTime(connecting);
                            // The connecting branch passes its event to the client's logEvent. The
                            // other branch passes its event to the client's logger.
                            if (connecting) {
                                A0_2 eventBuilder = o1_2.t();
                                eventBuilder.c();
                                o1_2.s((o1_2) eventBuilder.b, 6);
                                J1_2 detailsBuilder = K1_2.r();
                                detailsBuilder.d(false);
                                detailsBuilder.e();
                                if (elapsedTime != null) {
                                    long longValue = elapsedTime.longValue();
                                    detailsBuilder.c();
                                    K1_2.p((K1_2) detailsBuilder.b, longValue);
                                }
                                BillingClientImpl billingClientImpl3 = billingRequestHolder.billingClient;
                                eventBuilder.c();
                                o1_2.r((o1_2) eventBuilder.b, (K1_2) detailsBuilder.a());
                                billingClientImpl3.logEvent((o1_2) eventBuilder.a());
                            } else {
                                A0_2 logBuilder = H1_2.p();
                                A0_2 statusBuilder = q1_2.s();
                                statusBuilder.c();
                                q1_2.r((q1_2) statusBuilder.b, 0);
                                logBuilder.c();
                                H1_2.n((H1_2) logBuilder.b, (q1_2) statusBuilder.a());
                                if (elapsedTime != null) {
                                    long longValue2 = elapsedTime.longValue();
                                    logBuilder.c();
                                    H1_2.o((H1_2) logBuilder.b, longValue2);
                                }
                                billingRequestHolder.billingClient.logger.log((H1_2) logBuilder.a());
                            }
                        } catch (Throwable th) {
                            w.i("BillingClient", "Unable to log.", th);
                        }
                        billingRequestHolder.reportResult(BillingErrors.OK);
                    }
                }
                // Every billing path returns null. Any outcome reaches callers only through the
                // holder and the client's listener.
                return null;
            }
        }
    }

    /**
     * The kind is fixed at 8, so call() hands the map to InitBridge.fromMap.
     */
    public MultiActionCallable(InitBridge bridge, Map map) {
        this.kind = 8;
        this.target = map;
    }
}
