// Stand-in for the Thunder RTC engine SDK (com.thunder.livesdk), which is not served: the video encoder settings (publishMode picks the size).
package com.thunder.livesdk;

public class ThunderVideoEncoderConfiguration {
    public int playType;
    public int publishMode;

    public ThunderVideoEncoderConfiguration(int playType, int publishMode) {
        this.playType = playType;
        this.publishMode = publishMode;
    }
}
