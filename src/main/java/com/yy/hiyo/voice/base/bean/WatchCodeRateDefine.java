package com.yy.hiyo.voice.base.bean;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Code rates a watched CDN stream can be asked for. */
@StringDef({"sd", "hd"})
@Retention(RetentionPolicy.SOURCE)
public @interface WatchCodeRateDefine {
}
