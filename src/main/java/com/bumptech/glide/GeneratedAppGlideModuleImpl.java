/*
 * Supplies Glide with its app-level settings. No manifest modules are excluded, and the factory it
 * returns makes every new request manager a GlideRequests, so code that asks Glide for a request
 * manager gets that subclass back.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.dorvilia.wallpapers.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Found by Glide through its name: makes every request manager a GlideRequests, so that
 * GlideApp.with can return one.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no manifest-declared module is skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The retriever calls this factory each time it needs a new request manager for a
        // lifecycle.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                    @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // The app's subclass is built with the same four arguments, so its requests carry
                // the app's typed options.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
