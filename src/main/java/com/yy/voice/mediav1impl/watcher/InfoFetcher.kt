package com.yy.voice.mediav1impl.watcher

/**
 * A CodeRateInfo source a watcher manager can be given instead of the room's own.
 */
interface InfoFetcher : CodeRateInfo
