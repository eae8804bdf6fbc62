/*
 * A no-argument function that, when run, registers a broadcast for the channel's stream room with
 * the given info and callback.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.utils.StringUtils
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.api.IDataCallback

internal class RegisterBroadcastAction(
    private val channelId: String?,
    private val liveService: ILiveService?,
    private val info: String?,
    private val callback: IDataCallback<Int>?
) : () -> Unit {
    override fun invoke() {
        // Registration happens only for a channel id that StringUtils reports as not empty; a null
        // service or video service also skips the call.
        if (StringUtils.isNotEmpty(channelId)) {
            liveService?.videoLiveService?.registerBroadcastByStreamRoomId(channelId!!, info, callback as IDataCallback<Int?>?)
        }
    }

}
