package com.yy.appbase.account;

import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;

/** The signed-in account. Sign-in itself is outside this app: the start sets the account. */
public final class AccountUtil {
    private static volatile long sUid;
    private static volatile String sToken = "";

    private AccountUtil() {
    }

    public static long getUid() {
        return sUid;
    }

    public static String getToken() {
        return sToken;
    }

    /** Sets the account; a different uid sends N_LOGIN_ACCOUNT_CHANGED. */
    public static void setAccount(long uid, String token) {
        // The old uid is read first so a change can be told; the same uid only renews the token
        // and sends nothing.
        long old = sUid;
        sUid = uid;
        sToken = token;
        if (old != uid) {
            NotificationCenter.getGlobalInstance().notify(new Notification(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, uid));
        }
    }
}
