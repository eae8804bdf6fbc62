/*
 * Unregisters a broadcast by stream room id and forwards the callback, but only when the channel
 * id is non-empty.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.utils.StringUtils
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.api.IDataCallback

internal class UnregisterBroadcastAction(
    private val channelId: String?,
    private val liveService: ILiveService?,
    private val callback: IDataCallback<Int>?
) : () -> Unit {
    override fun invoke() {
        if (StringUtils.isNotEmpty(channelId)) {
            liveService?.apply {
                // The non-empty check makes channelId!! non-null here; the callback is cast to the
                // nullable-Int callback type the service takes.
                videoLiveService?.unRegisterBroadcastByStreamRoomId(channelId!!, callback as IDataCallback<Int?>?)
            }
        }
    }
}
