/*
 * Picks one stream from a room's stream lists. selectStream chooses between thunder video and CDN
 * streams using a preferred type and a code rate. findStreamByType looks for an exact type and uid
 * match. findLineStreamByRate picks a line by its definition. The object holds no state, so each
 * result depends only on the arguments.
 */
package com.yy.voice.mediav1impl

import com.yy.base.utils.StringUtils
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.cdnType
import com.yy.hiyo.voice.base.mediav1.bean.thunderType
import tv.athena.live.api.wath.bean.LineStreamInfo

object StreamSelector {

    /**
     * 多路流选择流
     * @param codeRate 码率，匹配不到时选择其他流
     * @param streams 流列表
     * @param streamUid 用户流uid
     * @param matchTypeIfExist 优先使用的流类型
     *
     * @return 流
     */
    fun selectStream(codeRate: String = "", streams: List<StreamInfo>, streamUid: Long = 0, matchTypeIfExist: StreamType = StreamType.STREAM_TYPE_CDN_AV): StreamInfo? {
        var thunderInfo: ThunderVideoStreamInfo? = null
        var cdnCodeRateInfo: StreamInfo? = null
        var cdnInfo: StreamInfo? = null
        for (streamInfo in streams) {
            // A streamUid of 0 matches every stream. Any other value must equal the stream's uid
            // string. Later matches overwrite earlier ones, so the last matching thunder stream
            // and the last matching CDN stream are the ones kept.
            if (streamInfo is ThunderVideoStreamInfo && (streamUid == 0L || streamUid.toString() == streamInfo.uid)) {
                thunderInfo = streamInfo
            } else if (streamInfo is CdnStreamInfo && (streamUid == 0L || streamUid.toString() == streamInfo.uid)) {
                cdnInfo = streamInfo
                // An empty codeRate never records a rate match, so CDN selection then falls back
                // to the last matching CDN stream.
                if (StringUtils.isNotEmpty(codeRate) && streamInfo.codeRate == codeRate) {
                    cdnCodeRateInfo = streamInfo
                }
            }
        }
        if (matchTypeIfExist == thunderType && thunderInfo != null) {
            return thunderInfo
        } else if (matchTypeIfExist == cdnType && (cdnInfo != null || cdnCodeRateInfo != null)) {
            if (cdnCodeRateInfo != null) {
                return cdnCodeRateInfo
            } else if (cdnInfo != null) {
                return cdnInfo
            }
        }
        // Used when the preferred type has no stream: a rate-matched CDN stream first, then any
        // CDN stream, then thunder. Example: the preference is thunderType but no thunder stream
        // exists, the CDN rates are "720" and "1080", and codeRate is "1080"; the "1080" stream is
        // returned.
        return cdnCodeRateInfo ?: cdnInfo ?: thunderInfo
    }


    fun findStreamByType(type: StreamType, streamUid: Long, streams: List<StreamInfo>): StreamInfo? {
        for (streamInfo in streams) {
            // The uid is compared as a decimal string. The first match in list order wins, and
            // null means no stream has both the type and the uid.
            if (streamInfo.type == type && streamInfo.uid == streamUid.toString()) {
                return streamInfo
            }
        }
        return null
    }

    /**
     * 在流列表里选择码率
     *
     * @param codeRate 码率
     * @param streams streams
     * @return [LineStreamInfo] 流信息，如果指定码率没找到，就会返回最后一个流
     */
    fun findLineStreamByRate(codeRate: String, streams: MutableList<LineStreamInfo>): LineStreamInfo? {
        var lineStreamInfo: LineStreamInfo? = null
        // Returns the first line whose streamDefinition equals codeRate. An empty list gives null.
        // Example: definitions [a, b, c] with codeRate "x" return c.
        streams.forEach {
            if (codeRate == it.streamDefinition) {
                return it
            }
            lineStreamInfo = it
        }
        return lineStreamInfo
    }
}
