// Stand-in for the Thunder RTC engine SDK (com.thunder.livesdk), which is not served: the view the local camera preview is drawn in; a plain FrameLayout
// (the stand-in engine adds a SurfaceView child while it draws into it).
package com.thunder.livesdk.video;

import android.content.Context;
import android.widget.FrameLayout;

public class ThunderPreviewView extends FrameLayout {
    public ThunderPreviewView(Context context) {
        super(context);
    }
}
