package com.yy.voice.yyvoicemanager.yyvoicesdk

/** Reconnect/disconnect notices from a watcher. */
interface LiveEventListener {
    /**
     * Empty by default, so implementers may ignore the switch to video.
     */
    fun onChangeToVideo() {}
    fun onTapRecReconnect()
    fun onTapRecDisconnect()
}
