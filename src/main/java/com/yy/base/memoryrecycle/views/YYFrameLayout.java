/*
 * A FrameLayout with no behaviour of its own; each constructor only forwards its arguments to
 * FrameLayout's.
 */
package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YYFrameLayout extends FrameLayout {
    public YYFrameLayout(Context context) {
        super(context);
    }

    public YYFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
