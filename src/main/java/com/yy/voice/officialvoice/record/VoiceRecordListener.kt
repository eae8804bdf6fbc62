package com.yy.voice.officialvoice.record

import android.graphics.Rect

/**
 * What RecordView asks of the handler that owns it (VoiceChatHandler) during a press.
 */
interface VoiceRecordListener {
    /** Asked on a press inside the record icon; false keeps the panel closed. */
    fun canStartRecord(): Boolean

    /** True while the mic publishes audio: recording is then refused. */
    fun isAudioPublishing(): Boolean

    /** Starts recording; false when the recorder cannot start (no permission, unsupported). */
    fun startRecording(): Boolean

    /** Drops the recording; hideView also hides the record panel. */
    fun cancelRecording(hideView: Boolean)

    /** Ends the recording so that it is sent. */
    fun stopRecording()

    /** The record icon's rect in screen coordinates: presses inside it start a recording. */
    fun getRecordIconRect(): Rect?
}
