package com.yy.yylite.commonbase.hiido;

import com.yy.base.logger.MLog;
import com.yy.hiidostatis.api.StatisContent;

/** The app's statistics reports; the statistics SDK is not part of this build, so each report is logged. */
public final class HiidoStatis {
    private static final String TAG = "HiidoStatis";

    private HiidoStatis() {
    }

    /** A monitored uri: how long it took (ms) and its return code. */
    public static void reportAppMonitorReturnCode(String uri, long value, String code) {
        MLog.info(TAG, "returnCode uri:%s value:%d code:%s", uri, value, code);
    }

    /**
     * [extra] carries, for example, StatsHelper's caller name THUNDER or CDN.
     */
    public static void reportActionSpeed(String action, long costMs, String extra) {
        MLog.info(TAG, "actionSpeed action:%s cost:%d extra:%s", action, costMs, extra);
    }

    public static void reportAppMonitorStatisContent(String uri, String code, String content) {
        MLog.info(TAG, "monitor uri:%s code:%s content:%s", uri, code, content);
    }

    public static void reportContent(StatisContent content) {
        // The content is logged through its toString.
        MLog.info(TAG, "content %s", content);
    }
}
