// Stand-in for the Google Mobile Ads SDK (not usable here): a plain placeholder, no ads are fetched.
package com.google.android.gms.internal.ads;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/** Makes an engine, such as a Cipher, for a transformation name. */
public interface q00 {
    Object zza(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
