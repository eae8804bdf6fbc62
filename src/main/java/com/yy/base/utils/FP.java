/*
 * Collection check that treats null the same as an empty collection.
 */
package com.yy.base.utils;

import java.util.Collection;

public final class FP {
    private FP() {
    }

    public static boolean empty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
