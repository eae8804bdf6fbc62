package com.yy.hiyo.channel.base;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelCenterService implements IChannelCenterService {
    private final Set<String> lunMicChannels = ConcurrentHashMap.newKeySet();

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
        return cid != null && lunMicChannels.contains(cid);
    }
}
