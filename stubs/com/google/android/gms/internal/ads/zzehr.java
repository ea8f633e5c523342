// Stand-in for the Google Mobile Ads SDK (not usable here): a plain placeholder, no ads are fetched.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.client.zze;

/** The load listener: keeps the last error, or that the ad loaded. */
public class zzehr {
    public zze lastError;
    public boolean loaded;

    public void zzi(int code, String message) {
        zzh(new zze(code, message));
    }

    public void zzh(zze error) {
        lastError = error;
        loaded = false;
    }

    public void zzo() {
        lastError = null;
        loaded = true;
    }
}
