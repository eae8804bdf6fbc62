package com.yy.framework.core;

/**
 * Message ids for MsgDispatcher, which keeps one handler per id.
 */
public final class BaseMsgDef {
    private BaseMsgDef() {
    }

    /** Show the ongoing "mic is on" notification; obj: the channel id. */
    public static final int MIC_NOTIFYCATION_SHOW = 1001;
}
