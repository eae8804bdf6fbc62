package com.yy.hiyo.voice.base.bean;

/** The stream an anchor currently pushes; handed out by the voice service as it is. */
public class LiveStreamBean {
}
