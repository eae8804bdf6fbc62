/*
 * Hands one AudienceLineStreamInfoListener its four stream callbacks: arrive and leave get shared
 * handlers with no binder, while the recommend-list and CDN-status callbacks get this binder so
 * they can reach the watcher and startTime.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import tv.athena.live.api.wath.AudienceLineStreamInfoListener

class AudienceListenerBinder(val watcher: AudienceLiveWatcher, val startTime: Long) : Function1<AudienceLineStreamInfoListener, Unit> {
    override fun invoke(listener: AudienceLineStreamInfoListener) {
        listener.onAudienceLineStreamInfoArrive(AudienceLineStreamArriveListener)

        listener.onAudienceLineStreamLeave(AudienceLineStreamLeaveListener)

        listener.onRecommendLineStream(RecommendLineStreamCallback(this))

        listener.onAudienceCDNStatus(CdnStatusCallback(this))
    }
}
