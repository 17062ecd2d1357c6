/*
 * initialize ignores its context and returns at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' SDK entry point, which Maven Central does not serve. There is
 * no ad network here, so starting the SDK does nothing.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
