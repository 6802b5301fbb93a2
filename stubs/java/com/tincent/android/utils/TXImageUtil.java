package com.tincent.android.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Stand-in for the tincent framework's image setup: configures universal-image-loader's
 * ImageLoader with a disk cache in the given folder (the app's cache folder when that cannot be
 * made).
 */
public class TXImageUtil {

    private static TXImageUtil sInstance;

    private TXImageUtil() {
    }

    public static TXImageUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TXImageUtil();
        }
        return sInstance;
    }

    public void init(Context context, String cacheDir) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(new File(cacheDir), context.getCacheDir()))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
