// Plain stand-in for the Audience Network SDK's AdSize; not the real SDK.
package com.facebook.ads;

public final class AdSize {
    /** A rectangle as wide as its parent, 250 dp high. */
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
