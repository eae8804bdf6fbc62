package com.yy.base.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bumptech.glide.load.DecodeFormat;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images: reads the url (http(s) over the network, content/file/android.resource through
 * the content resolver, or a plain path) on a background thread, decodes it at about width x height,
 * applies the transforms in order, and answers on the main thread.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public interface BitmapLoadListener {
        void onResourceReady(Bitmap bitmap);

        void onLoadFailed(Exception e);
    }

    /** A change made to a decoded bitmap before it is handed out. */
    public interface Transform {
        Bitmap transform(Bitmap source, int width, int height);
    }

    /** skipMemoryCache: this loader keeps no memory cache, so every load decodes afresh. */
    public static void loadBitmap(Context context, String url, BitmapLoadListener listener, int width, int height,
                                  boolean skipMemoryCache, DecodeFormat format, Transform... transforms) {
        YYTaskExecutor.execute(() -> {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Only PREFER_RGB_565 picks RGB_565; any other format, null included, decodes as
                // ARGB_8888.
                opts.inPreferredConfig = format == DecodeFormat.PREFER_RGB_565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
                // The first pass reads only the size, so the url is opened twice.
                opts.inJustDecodeBounds = true;
                try (InputStream in = open(context, url)) {
                    BitmapFactory.decodeStream(in, null, opts);
                }
                opts.inJustDecodeBounds = false;
                // E.g. 4000x3000 into 400x300 gives min(10, 10) = 10, which BitmapFactory rounds
                // down to the power of two 8; max(1, ...) guards a zero size.
                opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / Math.max(1, width), opts.outHeight / Math.max(1, height)));
                Bitmap bitmap;
                try (InputStream in = open(context, url)) {
                    bitmap = BitmapFactory.decodeStream(in, null, opts);
                }
                // decodeStream gives null on data it cannot read.
                if (bitmap == null) {
                    throw new IllegalArgumentException("cannot decode " + url);
                }
                // Transforms run in order, each on the previous output.
                for (Transform t : transforms) {
                    bitmap = t.transform(bitmap, width, height);
                }
                Bitmap result = bitmap;
                YYTaskExecutor.postToMainThread(() -> listener.onResourceReady(result));
            } catch (Exception e) {
                YYTaskExecutor.postToMainThread(() -> listener.onLoadFailed(e));
            }
        }, 0);
    }

    private static InputStream open(Context context, String url) throws Exception {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return new URL(url).openStream();
        }
        // No scheme means the url is a plain file path.
        return context.getContentResolver().openInputStream(scheme == null ? Uri.fromFile(new java.io.File(url)) : uri);
    }
}
