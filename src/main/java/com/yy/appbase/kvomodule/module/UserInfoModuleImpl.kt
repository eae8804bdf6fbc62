/*
 * Serves profile lookups from an in-memory cache, fetching misses with a GetUserInfoReq RPC. Every
 * callback is posted to the main thread, including the cache hit.
 */
package com.yy.appbase.kvomodule.module

import com.yy.appbase.kvo.UserInfoKS
import com.yy.appbase.service.callback.OnProfileCallback
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.proto.ProtoManager
import com.yy.hiyo.proto.callback.SimpleProtoCallback
import net.ihago.uinfo.api.uinfo.GetUserInfoReq
import net.ihago.uinfo.api.uinfo.GetUserInfoRes
import java.util.concurrent.ConcurrentHashMap

/** Profiles from the app server, kept once fetched; answers on the main thread. */
class UserInfoModuleImpl : UserInfoModule {
    private val cache = ConcurrentHashMap<Long, UserInfoKS>()

    override fun getUserInfo(uid: Long, callback: OnProfileCallback) {
        // A cache hit answers at once with result code 0 and a one-item list, and sends no
        // request.
        cache[uid]?.let { YYTaskExecutor.postToMainThread { callback.onSuccess(0, mutableListOf(it)) }; return }
        ProtoManager.getInstance().sendRpc(GetUserInfoReq.Builder().uids(listOf(uid)).build(),
            object : SimpleProtoCallback<GetUserInfoRes>("GetUserInfoReq") {
                override fun onResponse(res: GetUserInfoRes, uri: Long, extra: String?) {
                    super.onResponse(res, uri, extra)
                    // A non-success uri is passed to onFail as the error code, together with the
                    // reply's extra string.
                    if (!ProtoManager.isSuccessCode(uri)) {
                        YYTaskExecutor.postToMainThread { callback.onFail(uri.toInt(), "get user info failed", extra) }
                        return
                    }
                    // Every avatar entry in the reply becomes a profile and is cached, so the list
                    // may hold more users than the one asked for. An empty map gives an empty
                    // success list.
                    val list = res.avatars.map { UserInfoKS(it.key, it.value).also { info -> cache[it.key] = info } }
                    YYTaskExecutor.postToMainThread { callback.onSuccess(uri.toInt(), list.toMutableList()) }
                }

                // Transport errors reach onFail with the given code and reason and no response
                // text.
                override fun onError(reason: String?, code: Int) {
                    YYTaskExecutor.postToMainThread { callback.onFail(code, reason, null) }
                }
            })
    }
}
