// Stand-in for the Thunder RTC engine SDK (com.thunder.livesdk), which is not served: a view that shows one uid's video.
package com.thunder.livesdk;

import android.view.View;

public class ThunderVideoCanvas {
    public View view;
    public int renderMode;
    public String uid;

    public ThunderVideoCanvas(View view, int renderMode, String uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
