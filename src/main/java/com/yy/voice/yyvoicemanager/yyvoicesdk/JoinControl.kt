package com.yy.voice.yyvoicemanager.yyvoicesdk

/** The media session a multi-video watcher rides on: join notices and audience mode. */
interface JoinControl {
    fun addJoinListener(listener: JoinListener, notifyIfJoined: Boolean)
    fun removeJoinListener(listener: JoinListener)
    fun setAudienceMode(audience: Boolean)
}
