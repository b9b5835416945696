package com.dorvilia.wallpapers;

import com.bumptech.glide.request.RequestOptions;

/**
 * The default options that GlideRequests keeps. No extension adds options to them.
 */
public final class GlideOptions extends RequestOptions {
}
