package com.yy.hiyo.voice.base.mediav1.bean;

import android.text.TextUtils;

/**
 * A CDN line of an anchor; lineInfo is the live platform's line object, codeRate its definition
 * ("sd", "hd" ...).
 */
public class CdnStreamInfo extends StreamInfo {
    private final Object lineInfo;
    private final String codeRate;

    public CdnStreamInfo(StreamType type, String uid, Object lineInfo, String codeRate) {
        super(type, uid);
        this.lineInfo = lineInfo;
        this.codeRate = codeRate;
    }

    public Object getLineInfo() {
        return lineInfo;
    }

    @Override
    public String getCodeRate() {
        return codeRate;
    }

    /** A line can be played only when it has line data and an owner uid. */
    public boolean isValid() {
        // Null line data, or a null or empty uid, makes the line invalid; codeRate is not checked,
        // so a line with no rate still passes.
        return lineInfo != null && !TextUtils.isEmpty(getUid());
    }

    @Override
    public String toString() {
        return "CdnStreamInfo(uid:" + getUid() + ", codeRate:" + codeRate + ")";
    }
}
