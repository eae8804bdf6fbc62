/*
 * Keeps the set of channel ids whose pushed info has lunMic set, updated from ChannelInfoNotify
 * messages through ProtoManager and queried by isLunMicChannel.
 */
package com.yy.hiyo.channel.base;

import com.yy.hiyo.proto.ProtoManager;

import net.ihago.channel.ChannelInfoNotify;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelCenterService implements IChannelCenterService {
    private final Set<String> lunMicChannels = ConcurrentHashMap.newKeySet();

    /** Follows the channel infos the app server pushes. */
    public ChannelCenterService() {
        // Each push replaces what was known about that channel, so the latest notify wins.
        ProtoManager.getInstance().registerNotify(ChannelInfoNotify.class, info -> setLunMicChannel(info.cid, info.lunMic));
    }

    /** Records what the channel's info says about it. */
    public void setLunMicChannel(String cid, boolean lunMic) {
        if (lunMic) {
            lunMicChannels.add(cid);
        } else {
            lunMicChannels.remove(cid);
        }
    }

    @Override
    public boolean isLunMicChannel(String cid) {
        // The null check comes first because a ConcurrentHashMap key set throws on a null lookup.
        return cid != null && lunMicChannels.contains(cid);
    }
}
