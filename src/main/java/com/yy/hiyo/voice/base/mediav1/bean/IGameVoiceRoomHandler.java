package com.yy.hiyo.voice.base.mediav1.bean;

import com.yy.appbase.callback.ICommonCallback;

import java.util.HashSet;
import java.util.List;

/** Game voice inside a media room: a temporary sub-room, publishing, and other rooms' voices. */
public interface IGameVoiceRoomHandler {
    void tempJoinRoom(JoinRoomData data, ICommonCallback<JoinRoomData> callback);

    /**
     * Leaving needs only the cid; the token is needed only for joining.
     */
    void tempLeaveRoom(String cid, ICommonCallback<String> callback);

    void startPublishVoice(String cid);

    void stopPublishVoice(String cid);

    void destroyGame(int reason);

    /**
     * The listed uids belong to room cid; unSubscribeLiveRoom takes the same pair.
     */
    void subscribeLiveRoom(String cid, List<Long> uids);

    void unSubscribeLiveRoom(String cid, List<Long> uids);

    void unSubscribeLiveRooms(HashSet<String> cids);
}
