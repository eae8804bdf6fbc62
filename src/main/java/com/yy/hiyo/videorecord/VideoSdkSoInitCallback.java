/*
 * Answer that VideoPlayService.initVideoPlaySdk sends after its cache-directory step.
 */
package com.yy.hiyo.videorecord;

public interface VideoSdkSoInitCallback {
    void onSuccess();
}
