/*
 * Asks for one user's profile; the answer comes through the callback.
 */
package com.yy.appbase.kvomodule.module;

import com.yy.appbase.service.callback.OnProfileCallback;

/** Users' profiles. */
public interface UserInfoModule {
    void getUserInfo(long uid, OnProfileCallback callback);
}
