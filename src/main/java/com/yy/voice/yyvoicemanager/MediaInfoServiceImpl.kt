package com.yy.voice.yyvoicemanager

import com.yy.hiyo.voice.base.channelvoice.IMediaInfoService

/**
 * The module's IMediaInfoService, registered by VoiceModuleLoader; nothing in the module asks it
 * for anything yet.
 */
class MediaInfoServiceImpl : IMediaInfoService
