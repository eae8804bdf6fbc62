package com.yy.base.imageloader.view;

import android.content.Context;

import com.yy.base.memoryrecycle.views.YYImageView;

/** The image view the image loader fills. */
public class RecycleImageView extends YYImageView {
    /**
     * Only the code constructor exists, so this view cannot be inflated from an XML layout.
     */
    public RecycleImageView(Context context) {
        super(context);
    }
}
