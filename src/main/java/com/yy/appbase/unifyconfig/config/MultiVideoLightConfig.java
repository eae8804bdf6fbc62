package com.yy.appbase.unifyconfig.config;

import com.yy.hiyo.dyres.api.DResource;

/** The multi-video light effects config. */
public final class MultiVideoLightConfig {
    private MultiVideoLightConfig() {
    }

    /** The dynamic resource a config entry names. */
    public static DResource parseToDr(MultiVideoLightItemData.LightResource res) {
        // Neither field is checked here; both go to DResource as they are.
        return new DResource(res.dir, res.md5);
    }
}
