// Stand-in for the app server connection (com.yy.hiyo.proto), which is not served: sendRpc hands the request to the
// in-memory server of tv.athena.live.standin.RemoteSide (a handler per request class registered there; middle
// infos answered from its registered data and offered lines) and delivers the answer on the main thread;
// registerNotify hears the messages that server pushes.
package com.yy.hiyo.proto

import android.os.Handler
import android.os.Looper
import com.yy.hiyo.proto.callback.SimpleProtoCallback
import java.util.function.Consumer
import tv.athena.live.standin.RemoteSide

class ProtoManager private constructor() {
    fun <T> sendRpc(req: Any, callback: SimpleProtoCallback<T>?) {
        val res = RemoteSide.answer(req)
        Handler(Looper.getMainLooper()).post {
            @Suppress("UNCHECKED_CAST")
            if (res != null) callback?.onResponse(res as T, SUCCESS, null)
            else callback?.onError("no answer for ${req.javaClass.simpleName}", -1)
        }
    }

    /** notify gets each message of this class the server pushes, on the main thread. */
    fun <T> registerNotify(type: Class<T>, notify: Consumer<T>) = RemoteSide.listen(type, notify)

    companion object {
        private const val SUCCESS = 0L
        private val instance = ProtoManager()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun isSuccessCode(code: Long) = code == SUCCESS
    }
}
