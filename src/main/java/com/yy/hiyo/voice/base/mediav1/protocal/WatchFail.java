package com.yy.hiyo.voice.base.mediav1.protocal;

/** Why a watch failed; the ordinal is used as the error code. */
public enum WatchFail {
    /**
     * Order matters: TIMEOUT gives code 0 and PLAY_ERROR gives code 1. New values must go at the
     * end to keep these codes.
     */
    TIMEOUT, PLAY_ERROR
}
