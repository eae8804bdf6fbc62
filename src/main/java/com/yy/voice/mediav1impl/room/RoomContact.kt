package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomData

/**
 * A room's live view of its data, handed to its managers and watchers.
 */
interface RoomContact {
    /**
     * A getter: each read gives the room's current data, so callers should not keep a copy.
     */
    val roomData: MediaRoomData
}
