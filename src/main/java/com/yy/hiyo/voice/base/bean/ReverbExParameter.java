package com.yy.hiyo.voice.base.bean;

/** Reverb settings handed to the RTC engine's reverb as they are. */
public class ReverbExParameter {
    /**
     * Unset fields stay 0.0f and reach the reverb as 0.0f, so set all.
     */
    public float mRoomSize;
    public float mPreDelay;
    public float mReverberance;
    public float mHfDamping;
    public float mToneLow;
    public float mToneHigh;
    public float mWetGain;
    public float mDryGain;
    public float mStereoWidth;
}
