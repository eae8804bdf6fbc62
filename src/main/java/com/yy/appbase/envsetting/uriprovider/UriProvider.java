package com.yy.appbase.envsetting.uriprovider;

import com.yy.base.utils.SettingFlags;

/**
 * Static helpers only; the private constructor keeps it from being built.
 */
public final class UriProvider {
    private UriProvider() {
    }

    /** The data centre the account is served from, kept in the setting flag "idc" (0 = default). */
    public static int getIdc() {
        return SettingFlags.getIntValue("idc", 0);
    }
}
