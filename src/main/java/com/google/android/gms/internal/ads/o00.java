/*
 * Implements q00 by passing a cipher transformation string to the stored zzgua with a null second
 * argument and returning whatever it builds.
 */
package com.google.android.gms.internal.ads;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

final class o00 implements q00 {
    private final zzgua a;

    o00(zzgua factory, zzgtn accessMarker) {
        this.a = factory;
    }

    @Override // com.google.android.gms.internal.ads.q00
    public final Object zza(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Algorithm and padding lookup failures propagate unchanged to the caller.
        return this.a.zza(transformation, null);
    }
}
