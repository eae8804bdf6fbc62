/*
 * Contract for a live-watching session: implementers must start a room owner's stream in a view at
 * a requested code rate and take an event listener, while the room-info callback and destroy steps
 * have default bodies.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

/**
 * 观看直播的会话接口
 */
interface WatchSession {

    /**
     * 设置房间的相关信息，默认不做处理
     */
    fun setRoomInfo(callback: BaseLiveWatcher.Callback?) {}

    /**
     * 开始观看直播
     */
    fun startWatchLive(
        service: ILiveService?, view: View, roomOwnerUid: Long, channel: String, codeRate: String,
        onNoMatchCodeRateCallback: OnNoMatchCodeRateCallback? = null
    )

    /**
     * The default only logs, so an implementer holding player resources must override this to
     * release them.
     */
    fun onDestroy() {
        // Logging happens only when MLog.isLogLevelBlowInfo() returns true.
        if (MLog.isLogLevelBlowInfo()) {
            // The tag is the runtime class's simple name, so the log names the implementing
            // session.
            MLog.info(this.javaClass.simpleName, "onDestroy")
        }
    }

    /**
     * 设置一些参数
     */
    fun setWatchOptions(listener: LiveEventListener?)
}
