// Plain stand-in for the AdMob (Google Mobile Ads) SDK's AdSize; not the real SDK.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    private final int widthInDp;
    private final int heightInDp;

    public AdSize(int widthInDp, int heightInDp) {
        this.widthInDp = widthInDp;
        this.heightInDp = heightInDp;
    }

    public int getHeight() {
        return heightInDp;
    }
}
