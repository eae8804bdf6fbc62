// Stand-in for the live platform SDK (tv.athena.live), which is not served: the beauty/filter/sticker settings IVideoEffectService applies.
package tv.athena.live.component.videoeffect.render;

public class EffectRender {
    public String beauty5EffectPath, lookUpTable, sticker;
    public Float thinFaceParam, lookUpTableParam;

    public static class Builder {
        private final EffectRender r = new EffectRender();

        public Builder setBeauty5EffectPath(String path) { r.beauty5EffectPath = path; return this; }

        public Builder setThinFaceParam(Float param) { r.thinFaceParam = param; return this; }

        public Builder setLookUpTable(String path) { r.lookUpTable = path; return this; }

        public Builder setLookUpTableParam(Float param) { r.lookUpTableParam = param; return this; }

        public Builder setSticker(String path) { r.sticker = path; return this; }

        public EffectRender build() { return r; }
    }
}
