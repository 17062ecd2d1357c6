/*
 * The context is ignored; the real SDK computes an adaptive height rather than three fixed sizes.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' banner size, which Maven Central does not serve.
 * {@code getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp)} gives the banner size
 * for a screen width and {@code getHeight()} its height in dp. The size is the widest standard
 * banner that fits the width (320x50, 468x60 or 728x90).
 */
public final class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        if (widthDp >= 728) {
            return new AdSize(728, 90);
        }
        if (widthDp >= 468) {
            return new AdSize(468, 60);
        }
        return new AdSize(320, 50);
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }
}
