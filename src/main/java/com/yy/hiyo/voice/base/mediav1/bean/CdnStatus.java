package com.yy.hiyo.voice.base.mediav1.bean;

/**
 * Only two states: lines still being listened for, or no line left.
 */
public enum CdnStatus {
    /** Lines are being listened for. */
    CDN_CHECKING,
    /** The platform reported that no CDN line is left. */
    CDN_END
}
