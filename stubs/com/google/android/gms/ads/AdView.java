/*
 * Size, unit id and listener are only stored; getAdUnitId gives null until one is set.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view, which Maven Central does not serve: an empty
 * FrameLayout that shows nothing and loads nothing. It can be placed in an XML layout.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads nothing: there is no ad to load, so the listener hears no event. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Releases the view: the listener is dropped. */
    public void destroy() {
        adListener = null;
    }
}
