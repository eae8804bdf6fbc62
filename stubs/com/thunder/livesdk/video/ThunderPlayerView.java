// Stand-in for the Thunder RTC engine SDK (com.thunder.livesdk), which is not served: the view remote video is drawn in; a plain FrameLayout
// (the stand-in engine adds a SurfaceView child while it draws into it).
package com.thunder.livesdk.video;

import android.content.Context;
import android.widget.FrameLayout;

public class ThunderPlayerView extends FrameLayout {
    public ThunderPlayerView(Context context) {
        super(context);
    }
}
