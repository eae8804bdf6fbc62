package com.yy.voice.mediav1impl.room

/**
 * Where a room's media session stands between join() and leave().
 */
enum class JoinRoomState {
    /**
     * NONE before join() and LEAVE after leave(); the others follow the join's outcome.
     */
    NONE, JOINING, SUCCESS, FAIL, LEAVE
}
