package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.content.Context
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.base.env.RuntimeContext
import com.yy.hiyo.voice.base.channelvoice.IThunderPlayerView

/** A view that remote video plays in; without a context the application context is used. */
class PlayerViewWrapper(context: Context?) :
    ThunderPlayerView(context ?: RuntimeContext.sApplicationContext), IThunderPlayerView
