/*
 * Glide calls applyOptions at startup to put its disk cache in the app's internal cache directory,
 * limited to 50 MB, and registerComponents adds nothing.
 */
package ru.lorrevio.client.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide configuration with a limited internal disk cache
 */
public class MambaGlideModule implements GlideModule {
    public static final String TAG = "MambaGlideModule";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1024 * 1024 * 50 = 52,428,800 bytes.
        int cacheSize50MegaBytes = 1024 * 1024 * 50;   // 50 MB
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, cacheSize50MegaBytes));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
