package com.yy.appbase.abtest.newab;

import com.yy.base.utils.SettingFlags;

/** An A/B test; the group the user is in is kept in the setting flag "nab_" + key (unset: not in the test). */
public final class NewABDefine {
    public static final NewABDefine VIDEO_WATCH_SOURCE = new NewABDefine("video_watch_source");
    public static final NewABDefine VIDEO_PLAYER_PARAMS_SETTING = new NewABDefine("video_player_params_setting");

    private final String key;

    private NewABDefine(String key) {
        this.key = key;
    }

    /** The user's group, or null. */
    public NAB getTest() {
        int group = SettingFlags.getIntValue("nab_" + key, -1);
        // A stored value outside 0 to NAB.values().length - 1, e.g. -1 when unset or 2 with two
        // groups, means not in the test.
        return group < 0 || group >= NAB.values().length ? null : NAB.values()[group];
    }
}
