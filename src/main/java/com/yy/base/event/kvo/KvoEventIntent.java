/*
 * Immutable record of one value change, passed by KvoBinder to an annotated method. On the first
 * bind, oldValue is null.
 */
package com.yy.base.event.kvo;

/** One change of a KvoSource value, handed to a @KvoMethodAnnotation method. */
public class KvoEventIntent {
    private final Object source;
    private final Object oldValue;
    private final Object newValue;

    public KvoEventIntent(Object source, Object oldValue, Object newValue) {
        this.source = source;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * The KvoSource whose value changed.
     */
    public Object source() {
        return source;
    }

    public Object oldValue() {
        return oldValue;
    }

    public Object newValue() {
        return newValue;
    }
}
