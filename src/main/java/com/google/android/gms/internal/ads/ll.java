/*
 * Forwards three zzbrf callbacks to the zzehr in the wrapped zzefy's zzc field: a string goes to
 * zzi with code 0, an error to zzh, and zzg to zzo.
 */
package com.google.android.gms.internal.ads;

final class ll extends zzbrf {
    private final zzefy f;

    ll(zzeig outer, zzefy wrapper, zzeie accessMarker) {
        this.f = wrapper;
    }

    @Override
    public final void zze(String str) {
        ((zzehr) this.f.zzc).zzi(0, str);
    }

    @Override
    public final void zzf(com.google.android.gms.ads.internal.client.zze zze) {
        ((zzehr) this.f.zzc).zzh(zze);
    }

    @Override
    public final void zzg() {
        ((zzehr) this.f.zzc).zzo();
    }
}
