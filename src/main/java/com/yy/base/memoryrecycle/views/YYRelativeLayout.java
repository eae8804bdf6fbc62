/*
 * A RelativeLayout with no behaviour of its own; each constructor only forwards its arguments to
 * RelativeLayout's.
 */
package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class YYRelativeLayout extends RelativeLayout {
    public YYRelativeLayout(Context context) {
        super(context);
    }

    public YYRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
