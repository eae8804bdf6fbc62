package com.yy.hiyo.voice.base.mediav1.service

import android.content.Context
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomType

/**
 * Owns the media rooms, at most one per cid.
 */
interface IMediaRoomService {
    fun createMediaRoom(cid: String, roomType: MediaRoomType, context: Context): IMediaRoom

    /**
     * Null when no room exists for cid.
     */
    fun getRoom(cid: String): IMediaRoom?

    fun destroyRoom(cid: String)

    /** The code rate ("sd", "hd" ...) used for preloads; empty when no fetcher is set. */
    val preloadCodeRate: String

    /** Supplies the preload code rate. */
    interface ICodeRateFetcher {
        val codeRate: String?
    }
}
