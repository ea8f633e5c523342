// Stand-in for the Google Mobile Ads SDK (not usable here): a plain placeholder, no ads are fetched.
package com.google.android.gms.internal.ads;

/** An argument the SDK passes along and ll or o00 do not read. */
public final class zzeig {
}
