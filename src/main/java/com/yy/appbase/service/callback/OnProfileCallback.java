package com.yy.appbase.service.callback;

import com.yy.appbase.kvo.UserInfoKS;

import java.util.List;

/** Answer to a profile request: id is the server's result code. */
public interface OnProfileCallback {
    void onSuccess(int id, List<UserInfoKS> userInfoKSList);

    /**
     * response is extra text from the server; it may be null.
     */
    void onFail(int id, String msg, String response);
}
