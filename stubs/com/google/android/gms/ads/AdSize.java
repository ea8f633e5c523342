// Stand-in for the Google Mobile Ads SDK (not usable here): a plain placeholder, no ads are fetched.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
