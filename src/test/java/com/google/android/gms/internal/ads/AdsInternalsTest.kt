/*
 * Checks, through assertions, what reaches a zzehr listener after calls on the callback built from
 * zzeig, zzefy and zzeie. It also checks that the factory built from zzgua and zzgtn returns
 * Cipher objects by transformation name.
 */
package com.google.android.gms.internal.ads

import com.google.android.gms.ads.internal.client.zze
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher

class AdsInternalsTest {
    @Test
    fun theLoadCallbackReachesTheListener() {
        val listener = zzehr()
        val callback = ll(zzeig(), zzefy(listener), zzeie())
        // A bare message is expected to land in lastError with zza 0 and the text in zzb.
        callback.zze("no fill")
        assertEquals(0, listener.lastError.zza)
        assertEquals("no fill", listener.lastError.zzb)
        val error = zze(3, "timeout")
        // A ready zze error is expected to reach the listener as the same instance, not a copy.
        callback.zzf(error)
        assertSame(error, listener.lastError)
        callback.zzg()
        // zzg is expected to set the listener's loaded flag.
        assertTrue(listener.loaded)
    }

    @Test
    fun theCipherFactoryMakesTheNamedCipher() {
        val factory = o00(zzgua(), zzgtn())
        assertEquals("AES/CBC/PKCS5Padding", (factory.zza("AES/CBC/PKCS5Padding") as Cipher).algorithm)
        // An unknown transformation name must surface as NoSuchAlgorithmException.
        assertTrue(runCatching { factory.zza("NoSuchCipher") }.exceptionOrNull() is NoSuchAlgorithmException)
    }
}
