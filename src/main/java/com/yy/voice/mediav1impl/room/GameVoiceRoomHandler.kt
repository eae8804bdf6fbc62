/*
 * Wraps the live service to manage one temporary sub-room and the voice of other rooms. Join,
 * leave, start or stop publishing, and subscribe or unsubscribe are each posted to TaskDispatcher,
 * so they run later and not on the caller's stack. currentJoinedSubRoom is set when a join
 * succeeds and cleared on leave. tempLeaveRoom stores leavingCid and leaveCallback, and the
 * registered thunder listener's onLeaveRoom uses them to report the leave. The checks that compare
 * a cid against the joined sub-room only log an error; they never stop the call.
 */
package com.yy.voice.mediav1impl.room

import com.thunder.livesdk.ThunderEventHandler
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.extensions.getList
import com.yy.appbase.util.LogToast
import com.yy.base.utils.StringUtils
import com.yy.hiyo.voice.base.mediav1.bean.IGameVoiceRoomHandler
import com.yy.hiyo.voice.base.mediav1.bean.JoinRoomData
import com.yy.hiyo.voice.base.mediav1.protocal.IVoiceManager
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.TaskDispatcher
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

class GameVoiceRoomHandler(private val cid:String, val liveService: ILiveService,
                           val voiceManager: IVoiceManager): IGameVoiceRoomHandler {
    private val logger = LogToast("GameVoiceRoomHandler_$cid")
    private var thunderListener = object:AbscThunderEventListener() {
        override fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {
            super.onJoinRoomSuccess(room, uid, elapsed)
            logger.logInfoToast("onJoinRoomSuccess room:$room, uid:$uid, elapsed:$elapsed")
        }

        // A leave is reported only while a tempLeaveRoom request is pending. Because the callback
        // is nulled after one report, a second onLeaveRoom event only logs. leavingCid is not
        // reset here, so it keeps the last value.
        override fun onLeaveRoom(status: ThunderEventHandler.RoomStats?) {
            super.onLeaveRoom(status)
            logger.logInfoToast("onLeaveRoom status:$status, leaving id:$leavingCid")
            if (StringUtils.isNotEmpty(leavingCid) && leaveCallback != null) {
                leaveCallback?.onSuccess(leavingCid)
                leaveCallback = null
                currentJoinedSubRoom = ""
            }
        }
    }

    private var leavingCid = ""
    private var currentJoinedSubRoom = ""
    private var leaveCallback: ICommonCallback<String>? = null

    /**
     * Init blocks and property initializers run in declaration order, so the listener is
     * registered only after leavingCid, currentJoinedSubRoom and leaveCallback are initialized.
     */
    init {
        liveService.registerAbsThunderEventListener(thunderListener)
    }

    override fun tempJoinRoom(data: JoinRoomData, callback: ICommonCallback<JoinRoomData>?) {
        TaskDispatcher.post {
            // The current uid is passed twice, once as a number and once as a string.
            // currentJoinedSubRoom is updated only in onDataLoaded, so a failed join leaves the
            // previous value in place.
            liveService.joinRoom(AccountUtil.getUid(), AccountUtil.getUid().toString(), data.cid, null, data.token, null, null, object:
                IDataCallback<IChannelService.EnterChannelResult> {
                override fun onDataLoaded(result: IChannelService.EnterChannelResult) {
                    callback?.onSuccess(data)
                    currentJoinedSubRoom = data.cid
                    logger.logInfoToast("tempJoinRoom onDataLoaded $data")
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    callback?.onFail(errorCode, desc)
                    logger.logInfoToast("tempJoinRoom onDataNotAvailable code:$errorCode, desc:$desc!!!")
                }
            })
        }
    }

    override fun tempLeaveRoom(cid: String, callback: ICommonCallback<String>?) {
        TaskDispatcher.post {
            logger.logInfoToast("tempLeaveRoom cid:$cid, cueJoin:$currentJoinedSubRoom")
            // A mismatch is only logged. The leave still goes ahead for the cid that was passed
            // in.
            if (!StringUtils.equals(cid, currentJoinedSubRoom)) {
                logger.logErrorToast("tempLeaveRoom error!!!")
            }
            // The cid and callback are stored before leaveRoom so that onLeaveRoom can report
            // them. If a second tempLeaveRoom runs before that event, it overwrites the first
            // callback, which then never fires.
            leavingCid = cid
            leaveCallback = callback
            liveService.leaveRoom(AccountUtil.getUid(), cid)
            // The field is cleared right away instead of waiting for onLeaveRoom. Checks that run
            // in the meantime therefore already see no joined sub-room.
            currentJoinedSubRoom = ""
        }
    }

    /**
     * Publishing resumes the local audio stream (stopLocalAudioStream(false)); stopPublishVoice
     * stops it again.
     */
    override fun startPublishVoice(cid: String) {
        TaskDispatcher.post {
            logger.logInfoToast("startPublishVoice cid:$cid, cur:$currentJoinedSubRoom")
            if (!StringUtils.equals(cid, currentJoinedSubRoom)) {
                logger.logErrorToast("startPublishVoice error!!!cid:$cid, mCurrentJoinedSubRoom:$currentJoinedSubRoom")
            }
            liveService.audioLiveService.stopLocalAudioStream(false)
        }
    }

    override fun stopPublishVoice(cid: String) {
        TaskDispatcher.post {
            logger.logInfoToast("stopPublishVoice cid:$cid, cur:$currentJoinedSubRoom")
            if (!StringUtils.equals(cid, currentJoinedSubRoom)) {
                logger.logErrorToast("startPublishVoice error!!!cid:$cid, mCurrentJoinedSubRoom:$currentJoinedSubRoom")
            }
            // Passing true stops the local audio stream. This mirrors the false passed in
            // startPublishVoice.
            liveService.audioLiveService.stopLocalAudioStream(true)
        }
    }

    override fun destroyGame(reason: Int) {
    }

    override fun subscribeLiveRoom(cid: String, uids: List<Long>) {
        TaskDispatcher.post {
            logger.logInfoToast("subscribeLiveRoom cid:$cid, uids:${uids.getList()}")
            voiceManager.subscribeOtherRoomVoice(cid, uids, true)
            // Subscribing has already been requested at this point. Matching the joined sub-room
            // only adds an error log.
            if (StringUtils.equals(cid, currentJoinedSubRoom)) {
                logger.logErrorToast("subscribeLiveRoom error!!! cid equals joined channel")
            }
        }
    }

    override fun unSubscribeLiveRoom(cid: String, uids: List<Long>) {
        TaskDispatcher.post {
            logger.logInfoToast("unSubscribeLiveRoom cid:$cid, uids:${uids.getList()}")
            voiceManager.unsubscribeOtherRoomVoice(cid, uids)
            if (StringUtils.equals(cid, currentJoinedSubRoom)) {
                logger.logErrorToast("unSubscribeLiveRoom error!!! cid equals joined channel")
            }
        }
    }

    override fun unSubscribeLiveRooms(cids: HashSet<String>) {
        // The set is copied on the caller's thread. If the caller clears cids right after this
        // call, the posted task still unsubscribes every room that was in the set at call time.
        val unSubScribeRoomIds = cids.toMutableSet()
        TaskDispatcher.post {
            for (roomId in unSubScribeRoomIds) {
                // This uses the overload that takes no uid list.
                voiceManager.unsubscribeOtherRoomVoice(roomId)
            }
        }

    }
}
