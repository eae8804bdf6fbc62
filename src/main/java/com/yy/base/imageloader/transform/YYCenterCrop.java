/*
 * Center-crops a decoded bitmap into exactly width by height. It scales it by the larger of the
 * two axis ratios so both sides are covered, then shifts it so the overflow is cut equally. For
 * example, 200x100 into 100x100 gives scale 1.0 and a shift of -50 in x, cutting 50 px from each
 * side.
 */
package com.yy.base.imageloader.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.yy.base.imageloader.ImageLoader;

/** Scales the bitmap to cover width x height and crops the overflow equally on both sides. */
public class YYCenterCrop implements ImageLoader.Transform {
    @Override
    public Bitmap transform(Bitmap source, int width, int height) {
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        // Keeps the source's pixel config; ARGB_8888 is used when the source reports none.
        Bitmap out = Bitmap.createBitmap(width, height, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        // Bitmap filtering smooths the scaled pixels; the source is left unchanged and the new
        // bitmap is returned.
        new Canvas(out).drawBitmap(source, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
