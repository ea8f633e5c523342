// Stand-in for the Google Mobile Ads SDK (not usable here): a plain placeholder, no ads are fetched.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.client.zze;

/** The load callback that ll implements: failure with a message, failure with an error, loaded. */
public abstract class zzbrf {
    public abstract void zze(String message);

    public abstract void zzf(zze error);

    public abstract void zzg();
}
