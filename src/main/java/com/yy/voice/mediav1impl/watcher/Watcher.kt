/*
 * Declares the stop and preload calls every watcher must provide.
 */
package com.yy.voice.mediav1impl.watcher

import android.view.ViewGroup
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo

interface Watcher {

    fun stop()

    fun preLoad(stream: StreamInfo, group: ViewGroup?)
}
