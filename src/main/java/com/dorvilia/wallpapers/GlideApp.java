package com.dorvilia.wallpapers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point for Glide requests that return GlideRequests. GeneratedAppGlideModuleImpl makes
 * Glide build its request managers as GlideRequests.
 */
public final class GlideApp {

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
