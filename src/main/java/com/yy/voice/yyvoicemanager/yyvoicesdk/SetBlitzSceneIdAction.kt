/*
 * A no-argument function that passes the given id to the video service's setBlitzSceneId when run.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

internal class SetBlitzSceneIdAction(private val liveService: ILiveService, private val id:Long)
    :()-> Unit{
    override fun invoke() {
        liveService.videoLiveService.setBlitzSceneId(id)
    }
}
