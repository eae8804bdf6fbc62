/*
 * A TextView with no behaviour of its own; each constructor only forwards its arguments to
 * TextView's.
 */
package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YYTextView extends TextView {
    public YYTextView(Context context) {
        super(context);
    }

    public YYTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
