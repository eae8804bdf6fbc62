package com.yy.framework.core;

/** An app-wide event: its id (NotificationDef) and an optional payload. */
public class Notification {
    public final int id;
    /**
     * May be null; its type is set by the id's definition.
     */
    public final Object extObj;

    public Notification(int id, Object extObj) {
        this.id = id;
        this.extObj = extObj;
    }
}
