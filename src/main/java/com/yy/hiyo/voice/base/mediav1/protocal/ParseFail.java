/*
 * Kinds of parse failure passed to OnParseVideoFailCallback with a message.
 */
package com.yy.hiyo.voice.base.mediav1.protocal;

public enum ParseFail {
    ERR_INPUT_ERROR, ERR_NO_CDN
}
