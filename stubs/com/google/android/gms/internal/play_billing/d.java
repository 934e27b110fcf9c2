// Stand-in for Play Billing's internal billing service interface (R8 name d); the service itself is not here.
package com.google.android.gms.internal.play_billing;

public interface d {
}
