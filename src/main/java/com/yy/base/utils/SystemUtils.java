package com.yy.base.utils;

import com.yy.appbase.envsetting.EnvSettingType;
import com.yy.appbase.envsetting.EnvSettings;

public final class SystemUtils {
    private SystemUtils() {
    }

    /** The environment settings are shown while the app points at a non-product environment. */
    public static boolean isShowEnvSetting() {
        // Any value other than Product, null included, counts as non-product.
        return EnvSettings.instance().getUriSettingValue() != EnvSettingType.Product;
    }
}
