/*
 * Kinds of media room that createMediaRoom accepts; VoiceRoom is the only one.
 */
package com.yy.hiyo.voice.base.mediav1.bean;

public enum MediaRoomType {
    VoiceRoom
}
