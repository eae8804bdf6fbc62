package com.yy.voice.yyvoicemanager

import android.os.SystemClock
import java.io.ByteArrayOutputStream

/** Recent audio of each user in each room, kept in memory. */
object AudioCache {

    enum class AudioCacheService {
        INSTANCE;

        /** One cached clip: its audio and the time its recording started. */
        private class Clip(val data: ByteArray, val startMs: Long)

        /**
         * Room id -> uid -> clips in the order added, guarded by this object's lock.
         */
        private val rooms = HashMap<String, HashMap<Long, MutableList<Clip>>>()

        /** Adds a clip of [duration] ms that ends now. */
        @Synchronized
        fun cacheAudioData(roomId: String?, uid: Long?, audioData: ByteArray?, duration: Long) {
            /**
             * Null ids or empty audio are dropped silently.
             */
            if (roomId == null || uid == null || audioData == null || audioData.isEmpty()) return
            /**
             * Start = now minus duration: 2000 ms ending at elapsed 10000 starts at 8000. Elapsed
             * time ignores wall-clock changes.
             */
            rooms.getOrPut(roomId) { HashMap() }.getOrPut(uid) { ArrayList() }
                .add(Clip(audioData, SystemClock.elapsedRealtime() - duration))
        }

        @Synchronized
        fun clearRoomCache(roomId: String?) {
            rooms.remove(roomId)
        }

        /** The user's clips of the last [expiredTime] ms, joined in order; older clips are dropped. */
        @Synchronized
        fun getCachedUserAudio(roomId: String?, uid: Long, expiredTime: Long): ByteArray? {
            val clips = rooms[roomId]?.get(uid) ?: return null
            // Expiry goes by start time: with expiredTime 60000, a clip begun 61 s ago is removed
            // even if it ended later.
            clips.removeAll { SystemClock.elapsedRealtime() - it.startMs > expiredTime }
            // An emptied list stays in the room map; null means no recent audio.
            if (clips.isEmpty()) return null
            val out = ByteArrayOutputStream()
            clips.forEach { out.write(it.data) }
            return out.toByteArray()
        }

        /** Every user's audio of the last [expiredTime] ms in the room. */
        @Synchronized
        fun getRoomCachedAudio(roomId: String?, expiredTime: Long): HashMap<Long, ByteArray> {
            val result = HashMap<Long, ByteArray>()
            // Users with no recent audio are left out of the result.
            rooms[roomId]?.keys?.toList()?.forEach { uid ->
                getCachedUserAudio(roomId, uid, expiredTime)?.let { result[uid] = it }
            }
            return result
        }
    }
}
