package com.yy.appbase.util

import android.widget.Toast
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.ToastUtils

/** Logs under tag; in debuggable builds also shows the line as a toast. */
class LogToast(private val tag: String) {
    fun logInfoToast(msg: String) {
        MLog.info(tag, msg)
        toast(msg)
    }

    fun logErrorToast(msg: String) {
        MLog.error(tag, msg)
        toast(msg)
    }

    private fun toast(msg: String) {
        // Release builds only log; the toast text carries the tag so its source can be told.
        if (RuntimeContext.sIsDebuggable) ToastUtils.showToast(RuntimeContext.sApplicationContext, "$tag: $msg", Toast.LENGTH_SHORT)
    }
}
