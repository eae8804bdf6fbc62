package com.yy.voice.yyvoicemanager.yyvoicesdk

/** Reports why a watch failed: -1 no line, -2 line wait timeout, -3 join failed, -4 CDN ended or all lines failed,
 *  -5 old version, -6 empty recommend list, -7 broadcast register failure, -8 first-frame timeout. */
interface WatchErrorCallback {
    /**
     * [code] is one of the negative values above, and [reason] describes the failure in text.
     */
    fun onWatchLiveFailed(code: Int, reason: String)
}
