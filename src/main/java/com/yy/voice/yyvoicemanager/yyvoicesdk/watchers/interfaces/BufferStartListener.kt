/*
 * A single callback that receives a cid, which may be null.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces

interface BufferStartListener {
    fun onBufferStart(cid: String?)
}
