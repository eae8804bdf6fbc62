// Stand-in for the live platform SDK (tv.athena.live), which is not served: the events of a CDN player (setBlitzMediaPlayer), on the main thread.
package tv.athena.live.player;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import tv.athena.live.player.bean.ATHLiveMixVideoInfo;
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo;
import tv.athena.live.player.bean.ProxyAudioVolumeInfo;

public abstract class AbsMediaPlayerEventHandler {
    public void onVideoPlay(IAthLiveMediaPlayer player, int width, int height, int elapsed) {}

    public void onVideoSizeChanged(IAthLiveMediaPlayer player, int width, int height) {}

    public void onPlayerError(IAthLiveMediaPlayer player, int what, int extra) {}

    /** status 3: the line being played ended. */
    public void onPlayStatus(IAthLiveMediaPlayer player, int status, int reason) {}

    public void onAudioPlayData(IAthLiveMediaPlayer player, byte[] data, long cpt, long pts, long duration) {}

    public void onPlayVolumeIndication(IAthLiveMediaPlayer player, ArrayList<? extends ProxyAudioVolumeInfo> speakers, int totalVolume) {}

    public void onAudioPlaySpectrumData(IAthLiveMediaPlayer player, byte[] data) {}

    public void onAudioRenderPcmData(IAthLiveMediaPlayer player, byte[] data, int dataSize, long duration, int sampleRate, int channel) {}

    public void onRecvMediaExtraInfo(IAthLiveMediaPlayer player, String uid, ByteBuffer data, int dataLen) {}

    public void onATHRecMixVideoInfo(IAthLiveMediaPlayer player, int width, int height, int scaleType, ArrayList<ATHMixLayoutVideoInfo> infos) {}

    public void onATHRecMixFrameContentType(IAthLiveMediaPlayer player, int width, int height, int scaleType, ArrayList<ATHLiveMixVideoInfo> infos) {}
}
