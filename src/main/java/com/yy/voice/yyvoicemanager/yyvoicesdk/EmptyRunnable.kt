/*
 * A single shared task whose run does nothing at all.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

internal object EmptyRunnable : Runnable {
    override fun run() = Unit
}
