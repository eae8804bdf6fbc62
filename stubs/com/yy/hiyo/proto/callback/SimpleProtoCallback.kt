// Stand-in for the app server connection (com.yy.hiyo.proto), which is not served: the answer to one request
// sent with ProtoManager.sendRpc, on the main thread.
package com.yy.hiyo.proto.callback

open class SimpleProtoCallback<T>(val name: String) {
    /** code: the server's result code, see ProtoManager.isSuccessCode. */
    open fun onResponse(res: T, code: Long, msg: String?) {}

    /** The server had no answer for the request (no handler for its class). */
    open fun onError(reason: String?, code: Int) {}
}
