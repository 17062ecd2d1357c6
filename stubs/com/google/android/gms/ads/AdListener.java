/*
 * Only onAdImpression is declared, unlike the real listener, which also has load, open, click and
 * close events.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad listener, which Maven Central does not serve. Subclasses
 * override the events they want; the stand-in AdView loads no ads, so none is ever reported.
 */
public abstract class AdListener {

    public void onAdImpression() {
    }
}
