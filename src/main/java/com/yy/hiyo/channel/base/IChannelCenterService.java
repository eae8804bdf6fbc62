package com.yy.hiyo.channel.base;

/** The channels the app knows. */
public interface IChannelCenterService {
    /** Whether the channel is an official one whose mic passes between hosts in turn. */
    boolean isLunMicChannel(String cid);
}
