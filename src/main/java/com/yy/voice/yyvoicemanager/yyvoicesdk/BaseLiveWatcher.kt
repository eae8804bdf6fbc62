package com.yy.voice.yyvoicemanager.yyvoicesdk

/** Base of the live watchers; [Callback] is told when a watcher's state changes. */
interface BaseLiveWatcher {
    interface Callback {
        /**
         * Takes no arguments, so a listener reads the new state from the watcher itself.
         */
        fun onStateChanged()
    }
}
