// Stand-in for the live platform SDK (tv.athena.live), which is not served: the RTC engine's events as the broadcast component hands
// them to registered listeners (on the main thread).
package tv.athena.live.basesdk.thunderblotwrapper;

import com.thunder.livesdk.ThunderEventHandler;

public abstract class AbscThunderEventListener {
    public void onJoinRoomSuccess(String room, String uid, int elapsed) {}

    public void onLeaveRoom(ThunderEventHandler.RoomStats status) {}

    public void onError(int error) {}

    public void onUserLeave(long uid, int reason) {}

    public void onFirstLocalVideoFrameSent(int elapsed) {}

    public void onFirstRemoteVideoFrame(long uid, int width, int height) {}

    public void onRemoteVideoPlay(String uid, int width, int height, int elapsed) {}

    public void onRemoteVideoStopped(String uid, boolean stop) {}

    public void onVideoSizeChanged(String uid, int width, int height, int rotation) {}

    public void onRemoteVideoStatsOfUid(String uid, ThunderEventHandler.RemoteVideoStats stats) {}

    public void onStartPreview() {}

    public void onRecvUserAppMsgData(byte[] data, String uid) {}
}
