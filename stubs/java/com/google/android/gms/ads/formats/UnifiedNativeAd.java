/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. Plain: requests go nowhere
 * and no ad is ever delivered (no fill); views are empty containers that keep what is set on them.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
