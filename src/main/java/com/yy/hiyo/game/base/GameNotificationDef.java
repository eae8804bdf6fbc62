/*
 * Integer ids for team game events, numbered from 5001.
 */
package com.yy.hiyo.game.base;

public final class GameNotificationDef {
    private GameNotificationDef() {
    }

    public static final int TEAM_GAME_START = 5001;
    public static final int TEAM_GAME_DESTORY = 5002;
}
