package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout: the constraint layout library is not part of this build, so layouts use RelativeLayout rules. */
public class YYConstraintLayout extends RelativeLayout {
    /**
     * Both constructors go straight to RelativeLayout; the AttributeSet one serves XML inflation.
     */
    public YYConstraintLayout(Context context) {
        super(context);
    }

    public YYConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
