package com.yy.base.imageloader.transform;

import android.graphics.Bitmap;

import com.yy.base.imageloader.ImageLoader;

/** Blurs by shrinking the bitmap by the radius and scaling it back up with filtering. */
public class BlurTransformation implements ImageLoader.Transform {
    private final int radius;

    public BlurTransformation(int radius) {
        // At least 1, so the divisions below never divide by zero.
        this.radius = Math.max(1, radius);
    }

    @Override
    public Bitmap transform(Bitmap source, int width, int height) {
        // E.g. 400x300 at radius 8 shrinks to 50x37, then is scaled back to 400x300.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / radius),
                Math.max(1, source.getHeight() / radius), true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
