package com.yy.framework.core;

/**
 * Ids must stay distinct: NotificationCenter keys observers by the id alone.
 */
public final class NotificationDef {
    private NotificationDef() {
    }

    /** The signed-in account changed. */
    public static final int N_LOGIN_ACCOUNT_CHANGED = 1;
    /** The network connection changed. */
    public static final int N_NETWORK_STATE_CHANGE = 2;
    /** The app moved to the foreground (extObj true) or background (false). */
    public static final int N_FOREGROUND_CHANGE = 3;
    /** The user dismissed one of the app's notifications (extObj: its delete Intent). */
    public static final int NOTIFICATION_DELETED = 4;
}
