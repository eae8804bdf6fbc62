package com.yy.voice.officialvoice.record

import android.content.Context
import com.yy.base.memoryrecycle.views.YYImageView
import com.yy.voice.R

/**
 * The voice icon of a voice message; a long voice gets the wide form. A tap plays, pauses or
 * resumes the handler's current message.
 */
class VoiceRecordIconView(context: Context, longVoice: Boolean, listener: VoiceRecordViewListener) :
    YYImageView(context) {
    init {
        setImageResource(R.drawable.input_record_icon_pressed)
        if (longVoice) {
            scaleType = ScaleType.FIT_XY
            // 96 dp in pixels; for example, density 3 gives 288 px.
            minimumWidth = (96 * resources.displayMetrics.density).toInt()
        }
        // With no current message a tap does nothing.
        setOnClickListener { listener.getVoiceChatInfo()?.let { listener.playVoice(it) } }
    }
}
