// Stand-in for the Thunder RTC engine SDK (com.thunder.livesdk), which is not served: audio effect parameter types.
package com.thunder.livesdk;

public class ThunderRtcConstant {
    public static class ReverbExParameter {
        public float mRoomSize, mPreDelay, mReverberance, mHfDamping, mToneLow, mToneHigh, mWetGain, mDryGain, mStereoWidth;
    }

    public static class CompressorParam {
        public int mThreshold, mMakeupGain, mRatio, mKnee, mReleaseTime, mAttackTime;
    }

    public static class LimterParam {
        public float fCeiling, fThreshold, fPreGain, fRelease, fAttack, fLookahead, fLookaheadRatio, fRMS, fStLink;
    }
}
