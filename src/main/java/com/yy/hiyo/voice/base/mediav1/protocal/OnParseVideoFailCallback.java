package com.yy.hiyo.voice.base.mediav1.protocal;

/**
 * Reports a failed video parse, with its ParseFail kind and a message.
 */
public interface OnParseVideoFailCallback {
    void onParseVideoFailCallback(ParseFail type, String errorMsg);
}
