// Stand-in for the platform's runtime info (tv.athena.util), which is not served: the app context it runs in.
package tv.athena.util

import android.content.Context

object RuntimeInfo {
    @JvmStatic
    var appContext: Context? = null
        private set

    @JvmStatic
    fun setSAppContext(context: Context?) {
        appContext = context
    }
}
