package com.yy.hiyo.record.base;

/** Records voice clips (uploaded when stopped) and plays clips by url. */
public interface IRecordService {
    /** 1: can record; 2: the record-audio permission is missing; 3: the device has no microphone. */
    int isRecordSupport();

    /** Starts recording for at most maxMs; null when the recorder cannot start. */
    AudioRecordInfo startRecord(String biz, String id, int maxMs);

    /**
     * Only a recording still RECORDING is cancelled; its file is deleted and state becomes CANCEL.
     */
    void cancelRecord(AudioRecordInfo info);

    /** Ends the recording (COMPLETE) and, when upload is true, uploads it (UPLOAD_SUCCESS/UPLOAD_FAILED). */
    void stopRecord(AudioRecordInfo info, boolean upload);

    /**
     * Returns at once; state and time arrive later on the observable values.
     */
    AudioPlayInfo playRecord(String url);

    void pausePlayRecord(AudioPlayInfo info);

    void resumePlayRecord(AudioPlayInfo info);

    void stopPlayRecord(AudioPlayInfo info);
}
