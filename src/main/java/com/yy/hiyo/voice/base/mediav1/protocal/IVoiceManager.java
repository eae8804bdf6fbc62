package com.yy.hiyo.voice.base.mediav1.protocal;

import java.util.List;

/** Voices of users in other rooms that this room subscribes to. */
public interface IVoiceManager {
    void subscribeOtherRoomVoice(String otherCid, List<Long> uids, boolean disSubPrevious);

    void unsubscribeOtherRoomVoice(String otherCid, List<Long> uids);

    /**
     * Drops every uid subscribed in otherCid; the list overload drops only the given uids.
     */
    void unsubscribeOtherRoomVoice(String otherCid);

    void unsubscribeAllOtherRoomVoice();
}
