package com.yy.base.utils.filestorage;

import android.content.Context;

import com.yy.base.env.RuntimeContext;

import java.io.File;

public final class FileStorageUtils {
    private static final FileStorageUtils INSTANCE = new FileStorageUtils();

    public static FileStorageUtils getInstance() {
        return INSTANCE;
    }

    /** A sub directory of the app's external cache (internal cache when there is none), created. */
    public File getExternalCacheDir(String name) {
        Context ctx = RuntimeContext.sApplicationContext;
        // getExternalCacheDir is null when shared storage is unavailable.
        File base = ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir() : ctx.getCacheDir();
        File dir = new File(base, name);
        // mkdirs also creates parents; when the directory exists it does nothing.
        dir.mkdirs();
        return dir;
    }
}
