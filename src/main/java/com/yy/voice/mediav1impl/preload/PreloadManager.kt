/*
 * Gate and factory for room video preloading.
 */
package com.yy.voice.mediav1impl.preload

import com.yy.base.env.RuntimeContext
import com.yy.hiyo.voice.base.mediav1.bean.IMediaInterface
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager

/**
 * Room video prefetch is off on super low-end phones.
 */
object PreloadManager {
    /**
     * Checked on every call, so it follows RuntimeContext's current low-end verdict.
     */
    fun isPreloadEnabled(): Boolean = !RuntimeContext.isPhoneSuperLow()

    /**
     * Builds a new Preloader on each call; with a null watcherManager its preload returns without
     * playing.
     */
    fun createPreloader(watcherManager: IWatcherManager?, mediaInterface: IMediaInterface): Preloader =
        Preloader(watcherManager, mediaInterface)
}
