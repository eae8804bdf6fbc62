package com.yy.voice.officialvoice.record

import com.yy.hiyo.voice.base.offlinevoice.VoiceChatInfo

/**
 * What a voice message view (VoiceRecordIconView) asks of its handler.
 */
interface VoiceRecordViewListener {
    /** Plays the message, or pauses / resumes it when it is the current one. */
    fun playVoice(info: VoiceChatInfo)

    /** The message playing or last played, null when none. */
    fun getVoiceChatInfo(): VoiceChatInfo?
}
