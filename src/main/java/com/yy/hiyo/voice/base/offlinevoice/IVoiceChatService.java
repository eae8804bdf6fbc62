package com.yy.hiyo.voice.base.offlinevoice;

/** Voice messages in chats: hands out the handler of one room. */
public interface IVoiceChatService {
    /** A new handler for roomId; behavior is the host layout that sends the recorded messages. */
    IVoiceChatHandler createHandler(String roomId, IRecordBehavior behavior);
}
