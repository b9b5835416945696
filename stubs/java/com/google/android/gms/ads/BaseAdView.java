/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. Plain: requests go nowhere
 * and no ad is ever delivered (no fill); views are empty containers that keep what is set on them.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private AdRequest request;

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the request; nothing is fetched, so the view stays empty. */
    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
