/*
 * Receives a uid's video width, height and rotation, the same values StateContainer stores.
 */
package com.yy.hiyo.voice.base.mediav1.protocal;

public interface OnVideoSizeChangeListener {
    void onVideoSizeChangeListener(String uid, int width, int height, int rotation);
}
