package com.yy.hiyo.voice.base.channelvoice;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.base.env.RuntimeContext;

public final class LiveConstansUtil {
    private LiveConstansUtil() {
    }

    /** Preferences kept for multi-user video (e.g. the current mask id). */
    public static SharedPreferences getMultiVideoSp() {
        // Every call opens the same "multi_video" preferences file, private to this app, from the
        // application context.
        return RuntimeContext.sApplicationContext.getSharedPreferences("multi_video", Context.MODE_PRIVATE);
    }
}
