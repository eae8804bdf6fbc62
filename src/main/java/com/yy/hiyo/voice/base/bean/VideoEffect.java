package com.yy.hiyo.voice.base.bean;

/** Camera effect of the anchor's video; beautyParam -1 leaves the beauty level unchanged. */
public class VideoEffect {
    public String beauty5EffectPath;
    public float thinFaceParam;
    public String lookupTablePath;
    public float filterLookup;
    public String stickerDirPath;
    /**
     * Starts at -1, so an effect that never sets beauty leaves the beauty level unchanged.
     */
    public float beautyParam = -1f;

    @Override
    public String toString() {
        return "VideoEffect(beauty:" + beautyParam + ", thinFace:" + thinFaceParam + ", filter:" + filterLookup + ")";
    }
}
