/*
 * Installs, at most once per engine, a global listener for account-change notifications that drops
 * the engine's live service when the current uid is zero or below. The listener is stored on the
 * engine, and the null check keeps repeated runs from registering a second one.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.appbase.account.AccountUtil
import com.yy.base.logger.MLog
import com.yy.framework.core.INotify
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef

internal class LoginAccountTask(private val engine: VoiceEngineImpl) :
    Runnable {
    override fun run() {
        if (engine.loginListener == null) {
            engine.loginListener = object : INotify {
                override fun notify(notification: Notification) {
                    // Release the live service once the user is logged out
                    if (notification.id == NotificationDef.N_LOGIN_ACCOUNT_CHANGED
                        && AccountUtil.getUid() <= 0L
                    ) {
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info(
                                engine.logTag,
                                "deinit because mMediaSdkManager has bind uid and idc!!!"
                            )
                        }
                        // Only the reference is cleared; nothing here stops the service, and the
                        // next preview setup creates a fresh one.
                        engine.liveService = null
                    }

                }
            }
            NotificationCenter.getGlobalInstance().register(
                NotificationDef.N_LOGIN_ACCOUNT_CHANGED, engine.loginListener
            )
        }
    }
}
