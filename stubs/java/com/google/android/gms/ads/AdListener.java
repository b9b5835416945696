/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. Plain: requests go nowhere
 * and no ad is ever delivered (no fill); views are empty containers that keep what is set on them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
