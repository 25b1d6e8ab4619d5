package com.velveza.cache.management;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders.
 */
public class CacheManager {

    /** Deletes what is in the cache folder, and with external also the external cache folder. */
    public static void trimCache(Context context, boolean external) {
        clear(context.getCacheDir());
        if (external) {
            clear(context.getExternalCacheDir());
        }
    }

    private static void clear(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clear(file);
            }
            file.delete();
        }
    }
}
