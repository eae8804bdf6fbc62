// Stand-in for the SVGA animation player's view (com.opensource.svgaplayer), which is not served: an
// ImageView that shows a plain round placeholder and records whether it is animating.
package com.opensource.svgaplayer.hago;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private boolean animating;

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        // An amber disc with a size of its own, so that the view draws it; it stands apart from the dark backgrounds.
        shape.setIntrinsicWidth(48);
        shape.setIntrinsicHeight(48);
        shape.getPaint().setColor(0xFFFFC107);
        setImageDrawable(shape);
    }

    public void startAnimation() {
        animating = true;
    }

    public void stopAnimation() {
        animating = false;
    }

    public boolean isAnimating() {
        return animating;
    }
}
