// Stand-in for the Play Store billing service behind Play Billing's proxy (R8 name b): every request is answered "billing unavailable".
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import billing.BillingServiceCallback;

/**
 * No binder call is made: e answers locally, and q, o and r call back at once on the caller's
 * thread.
 */
public class b extends e_2 implements d {
    public static final int BILLING_UNAVAILABLE = 3;

    @Override
    public Parcel e(Parcel data, int code) throws RemoteException {
        data.recycle();
        Parcel reply = Parcel.obtain();
        reply.writeInt(BILLING_UNAVAILABLE);
        // Rewinding lets the caller's first readInt return the code.
        reply.setDataPosition(0);
        return reply;
    }

    public int g(int apiVersion, String packageName, String type, Bundle extras) throws RemoteException {
        return BILLING_UNAVAILABLE;
    }

    /** Billing config request. */
    public void q(String packageName, Bundle extras, BillingServiceCallback callback) throws RemoteException {
        callback.onResponse(unavailable());
    }

    /** Alternative-billing-only availability request. */
    public void o(String packageName, Bundle extras, BillingServiceCallback callback) throws RemoteException {
        callback.onResponse(unavailable());
    }

    /** Alternative-billing-only reporting details request. */
    public void r(String packageName, Bundle extras, BillingServiceCallback callback) throws RemoteException {
        callback.onResponse(unavailable());
    }

    private static Bundle unavailable() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        bundle.putString("DEBUG_MESSAGE", "Billing is unavailable: no Play Store here.");
        return bundle;
    }
}
