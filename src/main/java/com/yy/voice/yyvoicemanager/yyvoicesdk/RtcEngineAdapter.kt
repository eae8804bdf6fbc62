package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.channelvoice.IRtcEnginer
import com.yy.hiyo.voice.base.channelvoice.IVoiceEngine

/** The engine handed out as an IRtcEnginer; the engine is null before the voice service made it. */
class RtcEngineAdapter(val engine: IVoiceEngine?) : IRtcEnginer
