package com.yy.hiyo.voice.base.bean;

/** Limiter settings handed to the RTC engine's limiter as they are. */
public class LimterParam {
    /**
     * Unset fields stay 0.0f and reach the limiter as 0.0f.
     */
    public float fCeiling;
    public float fThreshold;
    public float fPreGain;
    public float fRelease;
    public float fAttack;
    public float fLookahead;
    public float fLookaheadRatio;
    public float fRMS;
    public float fStLink;
}
