/*
 * Two-outcome callback, onSuccess or onFail, with no payload.
 */
package com.yy.hiyo.voice.base.offlinevoice;

public interface ISendMsgCallback {
    void onSuccess();

    void onFail();
}
