package com.yy.voice.yyvoicemanager.yyvoicesdk

/** The media session a multi-video watcher rides on: join notices, audience mode, the stream control of its mixed stream. */
interface JoinControl : AudioStreamControl {
    /**
     * With notifyIfJoined set, a listener added after the join succeeded hears onJoinSuccess at
     * once.
     */
    fun addJoinListener(listener: JoinListener, notifyIfJoined: Boolean)
    fun removeJoinListener(listener: JoinListener)
    fun setAudienceMode(audience: Boolean)
}
