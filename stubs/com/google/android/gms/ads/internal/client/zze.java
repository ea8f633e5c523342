// Stand-in for the Google Mobile Ads SDK (not usable here): a plain placeholder, no ads are fetched.
package com.google.android.gms.ads.internal.client;

/** An ad error: code and message. */
public final class zze {
    public final int zza;
    public final String zzb;

    public zze(int code, String message) {
        this.zza = code;
        this.zzb = message;
    }
}
