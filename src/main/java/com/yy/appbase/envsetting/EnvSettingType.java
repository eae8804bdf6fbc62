package com.yy.appbase.envsetting;

/** The server environment the app talks to. */
public enum EnvSettingType {
    /**
     * Keep this order: the setting flag stores the ordinal, 0 for Product and 1 for Test.
     */
    Product, Test
}
