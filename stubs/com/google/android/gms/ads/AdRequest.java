/*
 * The builder takes no settings, unlike the real one.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request, which Maven Central does not serve. It carries
 * nothing: the stand-in AdView loads no ads.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
