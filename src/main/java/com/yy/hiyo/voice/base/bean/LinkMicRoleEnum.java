package com.yy.hiyo.voice.base.bean;

/** Role of this user in a video link-mic. */
public enum LinkMicRoleEnum {
    /**
     * Each link-mic call on IKtvVideoService takes one of these roles.
     */
    Anchor, Audience, LinkMicAudience
}
