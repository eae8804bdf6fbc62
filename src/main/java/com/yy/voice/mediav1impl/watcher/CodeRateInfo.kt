package com.yy.voice.mediav1impl.watcher

/**
 * Tells a watcher where the room was entered from; watch stats report entry 24 with "/1".
 */
interface CodeRateInfo {
    /**
     * Compared with 24 by watch stats; other entries report without "/1".
     */
    val enterEntry: Int
}
