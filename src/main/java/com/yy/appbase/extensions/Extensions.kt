package com.yy.appbase.extensions

import android.view.View
import com.yy.base.taskexecutor.YYTaskExecutor

/** The class name, as a log tag. */
val Any.TAG: String
    get() = javaClass.simpleName

/** A copy of the list, e.g. for a log line while the list may change. */
fun <T> List<T>.getList(): List<T> = ArrayList(this)

/** Shows the view, touching it only when it is not visible yet. */
fun View.setVisibleRight() {
    // Checking first skips a setVisibility call, and any relayout it brings, when nothing would
    // change.
    if (visibility != View.VISIBLE) visibility = View.VISIBLE
}

/** Hides the view keeping its space, touching it only when needed. */
fun View.setInvisibleRight() {
    if (visibility != View.INVISIBLE) visibility = View.INVISIBLE
}

/** Runs block on the main thread: now when called there, else posted. */
fun Any.onUi(block: () -> Unit) {
    // On the main thread block has run before onUi returns; elsewhere it runs later.
    if (YYTaskExecutor.isMainThread()) block() else YYTaskExecutor.postToMainThread(block)
}
