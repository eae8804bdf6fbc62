/*
 * Keeps, for each other channel id, the set of uids whose audio this room subscribes to. Every
 * change to a set is mirrored with addSubscribe or removeSubscribe on the audio live service. The
 * map is the only record of current subscriptions, so each unsubscribe path removes uids from it
 * as it calls removeSubscribe. Return codes are only logged, so the map is updated whether or not
 * the service call succeeds.
 */
package com.yy.voice.mediav1impl.room

import android.content.Context
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.protocal.IVoiceManager
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class VoiceRoomVoiceManager(
    private val cid: String,
    private val liveService: ILiveService,
    context: Context, contact: RoomContact
) : BaseLiveManager(context, contact), IVoiceManager {

    //已经订阅别的房间的麦克风 key1 cid, v1 uid集合
    private val subscriptions = mutableMapOf<String, MutableSet<Long>>()

    /**
     * 订阅其他房间的麦克风
     * @param otherCid SID
     * @param uids 订阅的uids
     * @param disSubPrevious 是否解除之前订阅而不在uids中的
     */

    override fun subscribeOtherRoomVoice(otherCid: String, uids: List<Long>, disSubPrevious: Boolean) {
        // A new channel gets an empty set, and that entry stays in the map even when nothing ends
        // up subscribed.
        val subSet = subscriptions.getOrPut(otherCid) { mutableSetOf() }
        if (disSubPrevious) {
            // Removing through the iterator lets uids leave the set during the loop without
            // breaking the iteration.
            val iterator = subSet.iterator()
            while (iterator.hasNext()) {
                val uid = iterator.next()
                if (!uids.contains(uid)) {
                    val retCode = liveService.audioLiveService.removeSubscribe(otherCid, uid.toString())
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("VoiceRoomVoiceManager", "subscribeOtherRoomVoice: unsubscribe $otherCid $uid $retCode in voice")
                    }
                    iterator.remove()
                }
            }
        }
        // Uids of zero or below are skipped, as are uids already held, and toSet drops duplicates.
        // Example: with {5} held, uids [5, 6, 6, 0] subscribe only 6.
        uids.filter { !subSet.contains(it) && it > 0 }.toSet().forEach {
            val retCode = liveService.audioLiveService.addSubscribe(otherCid, it.toString())
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("VoiceRoomVoiceManager", "subscribeOtherRoomVoice: subscribe $otherCid $it $retCode voice")
            }
            subSet.add(it)
        }
    }

    override fun unsubscribeOtherRoomVoice(otherCid: String, uids: List<Long>) {
        val subSet = subscriptions[otherCid]
        subSet?.run {
            // filter copies the matches first, so removing from subSet inside forEach is allowed.
            // The channel entry stays in the map even if its set becomes empty.
            filter { it in uids }.forEach {
                subSet.remove(it)
                val retCode = liveService.audioLiveService.removeSubscribe(otherCid, it.toString())
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("VoiceRoomVoiceManager", "unsubscribeOtherRoomVoice: unsubscribe $otherCid $it $retCode in voice")
                }
            }
        }
    }

    override fun unsubscribeOtherRoomVoice(otherCid: String) {
        val subSet = subscriptions[otherCid]
        subSet?.run {
            // Every held uid is unsubscribed before the channel entry is removed. An unknown
            // channel does nothing.
            forEach {
                val retCode = liveService.audioLiveService.removeSubscribe(otherCid, it.toString())
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("VoiceRoomVoiceManager", "unsubscribeOtherRoomVoice: unsubscribe $otherCid $it $retCode in voice")
                }
            }
            subscriptions.remove(otherCid)
        }
    }

    override fun unsubscribeAllOtherRoomVoice() {
        // Calls removeSubscribe for every held uid of every channel, then empties the whole map.
        subscriptions.forEach { entry ->
            val otherCid = entry.key
            entry.value.forEach {
                val retCode = liveService.audioLiveService.removeSubscribe(otherCid, it.toString())
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("VoiceRoomVoiceManager", "unsubscribe $otherCid $it $retCode in voice")
                }
            }
        }
        subscriptions.clear()
    }
}
