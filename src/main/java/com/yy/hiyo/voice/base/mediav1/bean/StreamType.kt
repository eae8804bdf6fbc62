package com.yy.hiyo.voice.base.mediav1.bean

enum class StreamType {
    /** CDN line carrying audio and video. */
    STREAM_TYPE_CDN_AV,
    /** Video published by the anchor on the RTC (Thunder) channel. */
    STREAM_TYPE_THUNDER_VIDEO
}

val cdnType = StreamType.STREAM_TYPE_CDN_AV

val thunderType = StreamType.STREAM_TYPE_THUNDER_VIDEO

/**
 * Only the CDN type counts; the RTC (Thunder) video is not a CDN video.
 */
fun isCdnVideoType(type: StreamType): Boolean = type == cdnType
