/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. Plain: requests go nowhere
 * and no ad is ever delivered (no fill); views are empty containers that keep what is set on them.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
