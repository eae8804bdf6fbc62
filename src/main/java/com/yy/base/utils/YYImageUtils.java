package com.yy.base.utils;

import android.net.Uri;

public final class YYImageUtils {
    private YYImageUtils() {
    }

    /**
     * The url of a width x height snapshot of the image: the image server scales to the size in the
     * url's query (w, h). An empty url stays empty.
     */
    public static String getSnapUrl(String url, int width, int height) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        // Appends without replacing: "a.png" with 100 x 50 becomes "a.png?w=100&h=50".
        return Uri.parse(url).buildUpon().appendQueryParameter("w", String.valueOf(width))
                .appendQueryParameter("h", String.valueOf(height)).build().toString();
    }
}
