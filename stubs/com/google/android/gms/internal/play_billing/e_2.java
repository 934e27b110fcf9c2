// Stand-in for Play Billing's internal service proxy base (R8 name e_2): request parcels and their answers.
package com.google.android.gms.internal.play_billing;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class e_2 {
    public Parcel d() {
        return Parcel.obtain();
    }

    /** Sends the request with the given code; the returned reply is read from its start. */
    public abstract Parcel e(Parcel data, int code) throws RemoteException;
}
