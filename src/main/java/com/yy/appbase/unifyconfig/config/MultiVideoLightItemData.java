package com.yy.appbase.unifyconfig.config;

/** One light effect of the multi-video room config: its animation resource. */
public class MultiVideoLightItemData {
    /**
     * Unset it stays null, as does each field of a LightResource.
     */
    public LightResource dresource;

    /** A downloadable resource of the config: the directory it is kept in and its md5. */
    public static class LightResource {
        public String dir;
        public String md5;
    }
}
