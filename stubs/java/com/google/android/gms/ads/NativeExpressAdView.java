/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. Plain: requests go nowhere
 * and no ad is ever delivered (no fill); views are empty containers that keep what is set on them.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
