// Stand-in for the app server's protobuf message (net.ihago.channel), which is not served: the server's push of a
// channel's info; lunMic: the channel is an official one whose mic passes between hosts in turn.
package net.ihago.channel;

public final class ChannelInfoNotify {
    public final String cid;
    public final boolean lunMic;

    public ChannelInfoNotify(String cid, boolean lunMic) {
        this.cid = cid;
        this.lunMic = lunMic;
    }
}
