// Stand-in for the Google Mobile Ads SDK (not usable here): a plain placeholder, no ads are fetched.
package com.google.android.gms.internal.ads;

/** Holds the listener (a zzehr) that the load callbacks reach. */
public final class zzefy {
    public final Object zzc;

    public zzefy(Object listener) {
        this.zzc = listener;
    }
}
