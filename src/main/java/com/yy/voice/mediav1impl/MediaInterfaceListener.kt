/*
 * Adapts a MediaRoomService to the IMediaInterface that voice rooms call back into: the context
 * comes from the service's environment, view add or remove requests are handed to onUi, and
 * official-room checks ask IChannelCenterService.isLunMicChannel.
 */
package com.yy.voice.mediav1impl

import android.content.Context
import android.view.View
import com.yy.appbase.extensions.onUi
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.hiyo.channel.base.IChannelCenterService
import com.yy.hiyo.voice.base.mediav1.bean.IMediaInterface

class MediaInterfaceListener(val roomService: MediaRoomService) :
    IMediaInterface {

    override fun getContext(): Context {
        return roomService.env.getContext()
    }

    override fun addOrRemoveViewToBackground(v: View, add: Boolean) {
        onUi(AddOrRemoveViewToBackground(this, add, v))
    }

    override fun isOfficialRoom(cid: String): Boolean {
        // 提供给底层判断官方房间的接口
        return ServiceManagerProxy.getService(IChannelCenterService::class.java).isLunMicChannel(cid)
    }

}
