package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.content.Context
import com.thunder.livesdk.video.ThunderPreviewView
import com.yy.base.env.RuntimeContext
import com.yy.hiyo.voice.base.channelvoice.IThunderPreviewView

/** A view that the own camera preview shows in; without a context the application context is used. */
class PreviewViewWrapper(context: Context?) :
    ThunderPreviewView(context ?: RuntimeContext.sApplicationContext), IThunderPreviewView
