package com.yy.hiyo.voice.base.offlinevoice;

import android.content.Context;
import android.view.View;

/** Records and plays the voice messages of one room. */
public interface IVoiceChatHandler {
    /** The record panel, built once per handler. */
    View getRecordView(Context context, VoiceScene scene);

    /** The view of one voice message. */
    View createVoiceView(Context context, boolean longVoice);

    /**
     * Receives the stages of each recording made through this handler's record panel.
     */
    void setLifecycle(IRecordLifecycle lifecycle);

    /** Shows the record panel for the first person only; showLiveAction/liveTips enable recording or explain why not. */
    void allowRecord(boolean isFirstPerson, boolean showLiveAction, String liveTips);

    /** A message was deleted; its playback stops. */
    void onDeleteMsg(String url);

    /** Plays the message, or pauses / resumes it when it is the current one. */
    void playVoice(VoiceChatInfo info);

    /** The message playing or last played, null when none. */
    VoiceChatInfo getVoiceChatInfo();

    /**
     * Ends the handler; the caller destroys it when it leaves the room.
     */
    void destroy();
}
