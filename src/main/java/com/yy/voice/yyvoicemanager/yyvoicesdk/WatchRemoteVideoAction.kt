/*
 * Starts watching a remote user's video by chaining two actions. SetUpRemotePlayAction runs only
 * after SetUpRemoteVideoSchemeAction succeeds, because && short-circuits. On success it subscribes
 * the channel for that uid when asked; on either failure it reports code -1 to the callback.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import com.yy.appbase.callback.ICommonCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

internal class WatchRemoteVideoAction(
    private val liveService: ILiveService?,
    private val setUpRemoteVideoScheme: SetUpRemoteVideoSchemeAction,
    private val remoteUid: Long,
    private val setUpRemotePlay: SetUpRemotePlayAction,
    private val view: View,
    private val subscribe : Boolean,
    private val channel : String,
    private val callback: ICommonCallback<*>
) : () -> Unit {
    override fun invoke() {
        // With a null live service neither action runs and the callback is not called.
        liveService?.apply {
            val playSuccess = setUpRemoteVideoScheme.invoke(remoteUid) &&
                    setUpRemotePlay.invoke(view, remoteUid)
            if (playSuccess) {
                if (subscribe) {
                    audioLiveService.addSubscribe(channel, remoteUid.toString())
                }
            } else {
                callback.onFail(-1,"watch error, see log above!!!")
            }
        }
    }
}
