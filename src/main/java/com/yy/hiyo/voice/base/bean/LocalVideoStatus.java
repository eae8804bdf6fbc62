package com.yy.hiyo.voice.base.bean;

/** Statistics of the local (published) video. */
public class LocalVideoStatus {
}
