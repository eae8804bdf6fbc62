package com.yy.voice.mediav1impl.watcher.strategy

import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.protocal.WatchLiveStrategy

/**
 * Official rooms, whose main anchor changes, wait for the anchor's CDN stream (ThunderWatchStrategy);
 * personal rooms watch CDN and fall back to the source stream (FallbackWatchLiveStrategy).
 */
object WatchLiveStrategyFactory {
    enum class Type { Official, Personal }

    /**
     * Exhaustive over Type: a new type fails to compile until it gets a strategy.
     */
    fun create(type: Type, room: IMediaRoom): WatchLiveStrategy = when (type) {
        Type.Official -> ThunderWatchStrategy(room)
        Type.Personal -> FallbackWatchLiveStrategy(room)
    }
}
