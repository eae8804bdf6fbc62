/*
 * A no-argument function that leaves the live service when it is run.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

/**
 * yyVoiceSDK的功能实现类
 */
internal class LeaveChannelAction(private val liveService: ILiveService) : () -> Unit {
    override fun invoke() {
        // The preload switch is read when the action runs, not when it is built.
        liveService.leave(VoiceSdkHelper.isPreloadSwitchOpen())
    }
}
