/*
 * Stand-in for com.wang.avi's AVLoadingIndicatorView, which no registry here serves: a plain view
 * with no animation; smoothToShow shows it and smoothToHide hides it.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void smoothToShow() {
        setVisibility(VISIBLE);
    }

    public void smoothToHide() {
        setVisibility(GONE);
    }
}
