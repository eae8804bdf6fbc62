package com.yy.voice.officialvoice;

import com.yy.hiyo.voice.base.offlinevoice.IRecordBehavior;
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatHandler;
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatService;

/**
 * Hands out the voice chat handler of a room: one new VoiceChatHandler per call, which the caller
 * keeps for that room and destroys when it leaves.
 */
public class VoiceChatServiceImpl implements IVoiceChatService {
    @Override
    public IVoiceChatHandler createHandler(String roomId, IRecordBehavior behavior) {
        // Nothing is cached, so two calls for one room give two handlers, each to be destroyed.
        return new VoiceChatHandler(roomId, behavior);
    }
}
