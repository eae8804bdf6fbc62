/*
 * Notified by a JoinControl when a channel join succeeds or fails.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

interface JoinListener {
    fun onJoinSuccess(cid: String)
    fun onJoinFail(cid: String, code: Int, msg: String)
}
