package com.yy.hiyo.voice.base.bean;

/** Compressor settings handed to the RTC engine's compressor as they are. */
public class CompressorParam {
    /**
     * Unset fields stay 0 and reach the compressor as 0.
     */
    public int mThreshold;
    public int mMakeupGain;
    public int mRatio;
    public int mKnee;
    public int mReleaseTime;
    public int mAttackTime;
}
