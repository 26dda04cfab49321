// Stand-in for the Google Mobile Ads SDK class AdSize. It serves no ad.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * It carries no 320x50 size, unlike the SDK.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
