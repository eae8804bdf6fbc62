package com.yy.appbase.envsetting;

import com.yy.base.utils.SettingFlags;

/** The chosen server environment, kept in the setting flag "env_uri_setting" (Product unless set). */
public final class EnvSettings {
    private static final EnvSettings INSTANCE = new EnvSettings();

    public static EnvSettings instance() {
        return INSTANCE;
    }

    public EnvSettingType getUriSettingValue() {
        // The flag holds an EnvSettingType ordinal, e.g. 1 for Test; unset gives Product.
        return EnvSettingType.values()[SettingFlags.getIntValue("env_uri_setting", EnvSettingType.Product.ordinal())];
    }
}
