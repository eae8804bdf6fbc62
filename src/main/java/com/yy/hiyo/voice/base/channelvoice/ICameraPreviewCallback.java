package com.yy.hiyo.voice.base.channelvoice;

/**
 * The same type is used for both camera-preview and start-camera-preview registrations on
 * IKtvVideoService.
 */
public interface ICameraPreviewCallback {
    /** The camera preview has started. */
    default void startPreview() {
    }
}
