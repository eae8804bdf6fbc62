/*
 * Adapts a Kotlin function to Runnable; each run calls it once.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

internal class InvokeRunnable(val function: () -> Unit) : Runnable {
    override fun run() {
        function.invoke()
    }
}
