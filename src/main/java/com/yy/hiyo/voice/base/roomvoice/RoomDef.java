package com.yy.hiyo.voice.base.roomvoice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds annotation types only and is not instantiated.
 */
public final class RoomDef {
    private RoomDef() {
    }

    /** The scene a voice room window is opened for (8, 9 and 11 are multiplayer scenes). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RoomScene {
    }
}
