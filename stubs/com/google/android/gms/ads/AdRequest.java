// Stand-in for the Google Mobile Ads SDK (not usable here): a plain placeholder, no ads are fetched.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
