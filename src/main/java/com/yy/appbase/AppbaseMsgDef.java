package com.yy.appbase;

/**
 * Static holders only; the private constructor keeps these classes from being built.
 */
public final class AppbaseMsgDef {
    private AppbaseMsgDef() {
    }

    /**
     * Ids of channel messages; a new id must not reuse one already taken.
     */
    public static final class ChannelMsgDef {
        private ChannelMsgDef() {
        }

        /** Sync: is music playing in the current channel? Answer: Boolean. */
        public static final int IS_PLAYING_MUSIC = 2001;
    }
}
