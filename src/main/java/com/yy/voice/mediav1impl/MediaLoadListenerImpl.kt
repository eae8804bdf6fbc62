package com.yy.voice.mediav1impl

import tv.athena.live.api.MediaSDKConfig

/**
 * The media SDK's native-library load listener; the one shared instance goes to every init.
 */
class MediaLoadListenerImpl : MediaSDKConfig.MediaLoadNativeListener {
    companion object {
        /**
         * Created eagerly with the class; the listener keeps no state of its own.
         */
        val instance: MediaLoadListenerImpl = MediaLoadListenerImpl()
    }
}
