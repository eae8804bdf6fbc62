/*
 * Records microphone audio as AAC into the cache directory and plays clips with MediaPlayer,
 * reporting progress and state through the Kvo values of AudioRecordInfo and AudioPlayInfo. Apart
 * from isRecordSupport and startRecord's setup, the work is posted to one worker HandlerThread, so
 * state checks and changes run there in order. A recording ends through maxMs, stopRecord or
 * cancelRecord; each checks RECORDING first, so only the first takes effect.
 */
package com.yy.hiyo.record.base

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import com.yy.base.logger.MLog
import com.yy.hiyo.proto.ProtoManager
import com.yy.hiyo.proto.callback.SimpleProtoCallback
import net.ihago.upload.UploadVoiceReq
import net.ihago.upload.UploadVoiceRes
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID

/**
 * Records AAC clips with MediaRecorder into the cache directory and uploads them to the app server;
 * plays clips with MediaPlayer. Ticks, stops and player callbacks run on one worker thread.
 */
class RecordService(private val context: Context) : IRecordService {
    private val tag = "RecordService"
    /**
     * Started at construction; its Looper also receives MediaPlayer callbacks, because each player
     * is created on this thread.
     */
    private val worker = Handler(HandlerThread("RecordService").apply { start() }.looper)

    override fun isRecordSupport(): Int = when {
        // The microphone check comes first, so a device without one reports 3 even when the
        // permission is missing.
        !context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE) -> 3
        context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED -> 2
        else -> 1
    }

    override fun startRecord(biz: String, id: String, maxMs: Int): AudioRecordInfo? {
        val localId = UUID.randomUUID().toString()
        // One directory per biz and id, created on demand; the random UUID name keeps repeated
        // recordings of one id apart.
        val file = File(File(context.cacheDir, "record/$biz/$id").apply { mkdirs() }, "$localId.aac")
        val info = AudioRecordInfo(biz, localId, file, maxMs)
        return try {
            // The recorder writes through this file's descriptor, so out stays open until release
            // closes it after the recorder.
            info.out = RandomAccessFile(file, "rw")
            info.recorder = MediaRecorder(context).apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(info.out!!.fd)
                // MediaRecorder needs this order: source, output format, encoder and output file,
                // then prepare before start; any failure lands in the catch.
                prepare()
                start()
            }
            info.startTime = SystemClock.elapsedRealtime()
            info.setValue("state", AudioRecordInfo.State.RECORDING)
            worker.post(object : Runnable {
                override fun run() {
                    if (info.state != AudioRecordInfo.State.RECORDING) return
                    val time = SystemClock.elapsedRealtime() - info.startTime
                    info.setValue("time", time)
                    // Checked every 100 ms, so a clip can run slightly past maxMs: with maxMs
                    // 60000, a tick at 60050 ms ends it.
                    if (time >= info.maxMs) finish(info, true) else worker.postDelayed(this, 100)
                }
            })
            info
        } catch (e: Exception) {
            MLog.error(tag, e)
            release(info)
            file.delete()
            null
        }
    }

    override fun cancelRecord(info: AudioRecordInfo) {
        worker.post {
            // A recording already finished or cancelled is left alone, so a late cancel never
            // deletes a completed file.
            if (info.state != AudioRecordInfo.State.RECORDING) return@post
            release(info)
            info.file.delete()
            info.setValue("state", AudioRecordInfo.State.CANCEL)
        }
    }

    override fun stopRecord(info: AudioRecordInfo, upload: Boolean) {
        // Posted behind any pending tick, so a manual stop and the maxMs stop never both finish:
        // the second sees a non-RECORDING state.
        worker.post { finish(info, upload) }
    }

    private fun finish(info: AudioRecordInfo, upload: Boolean) {
        if (info.state != AudioRecordInfo.State.RECORDING) return
        info.totalTime = SystemClock.elapsedRealtime() - info.startTime
        val ok = try {
            info.recorder?.stop()
            true
        } catch (e: RuntimeException) {
            MLog.error(tag, e) // stop right after start: nothing was recorded
            false
        }
        // Released whether or not stop worked, which also closes the file before it is read for
        // upload.
        release(info)
        if (!ok) {
            info.file.delete()
            info.setValue("state", AudioRecordInfo.State.ERROR)
            return
        }
        info.setValue("time", info.totalTime)
        info.setValue("state", AudioRecordInfo.State.COMPLETE)
        if (upload) upload(info)
    }

    private fun upload(info: AudioRecordInfo) {
        val req = UploadVoiceReq.Builder().biz(info.biz).data(info.file.readBytes()).build()
        ProtoManager.getInstance().sendRpc(req, object : SimpleProtoCallback<UploadVoiceRes>("UploadVoiceReq") {
            override fun onResponse(res: UploadVoiceRes, uri: Long, extra: String?) {
                super.onResponse(res, uri, extra)
                // Success needs both a success code and a non-empty url; anything else counts as
                // UPLOAD_FAILED.
                if (ProtoManager.isSuccessCode(uri) && res.url.isNotEmpty()) {
                    info.recordUrl = res.url
                    info.setValue("state", AudioRecordInfo.State.UPLOAD_SUCCESS)
                } else {
                    info.setValue("state", AudioRecordInfo.State.UPLOAD_FAILED)
                }
            }

            override fun onError(reason: String?, code: Int) {
                MLog.error(tag, "upload %s failed: %s", info.localId, reason)
                info.setValue("state", AudioRecordInfo.State.UPLOAD_FAILED)
            }
        })
    }

    private fun release(info: AudioRecordInfo) {
        info.recorder?.release()
        info.recorder = null
        info.out?.close()
        info.out = null
    }

    override fun playRecord(url: String): AudioPlayInfo {
        val info = AudioPlayInfo(url)
        worker.post {
            try {
                info.player = MediaPlayer().apply {
                    // Playback starts only when the asynchronous prepare completes; START is set
                    // before tick because tick's state check needs it.
                    setOnPreparedListener { start(); info.setValue("state", AudioPlayInfo.State.START); tick(info) }
                    setOnCompletionListener {
                        // Completion reports the full duration as the final time, since the last
                        // tick may lag by up to progressInterval.
                        info.setValue("time", duration.toLong())
                        info.setValue("state", AudioPlayInfo.State.COMPLETE)
                        releasePlayer(info)
                    }
                    setOnErrorListener { _, _, extra ->
                        val remote = url.startsWith("http")
                        info.setValue("state", if (remote && extra == MediaPlayer.MEDIA_ERROR_IO) AudioPlayInfo.State.DOWNLOAD_FAILED else AudioPlayInfo.State.ERROR)
                        releasePlayer(info)
                        true
                    }
                    setDataSource(url)
                    prepareAsync()
                }
            } catch (e: Exception) {
                MLog.error(tag, e)
                releasePlayer(info)
                info.setValue("state", AudioPlayInfo.State.ERROR)
            }
        }
        return info
    }

    /** Reports the position every progressInterval ms while playing; one chain per playback (token: info). */
    private fun tick(info: AudioPlayInfo) {
        // Resume calls tick while an earlier tick may still be queued; clearing by token first
        // keeps the chains from doubling.
        worker.removeCallbacksAndMessages(info)
        val player = info.player ?: return
        if (info.state != AudioPlayInfo.State.START && info.state != AudioPlayInfo.State.RESUME) return
        info.setValue("time", player.currentPosition.toLong())
        // postAtTime is used because it takes the token the removal above needs; with
        // progressInterval 1000 the next tick is one second later.
        worker.postAtTime({ tick(info) }, info, SystemClock.uptimeMillis() + info.progressInterval)
    }

    override fun pausePlayRecord(info: AudioPlayInfo) {
        worker.post {
            val player = info.player ?: return@post
            player.pause()
            info.setValue("state", AudioPlayInfo.State.PAUSE)
        }
    }

    override fun resumePlayRecord(info: AudioPlayInfo) {
        worker.post {
            val player = info.player ?: return@post
            player.start()
            info.setValue("state", AudioPlayInfo.State.RESUME)
            tick(info)
        }
    }

    override fun stopPlayRecord(info: AudioPlayInfo) {
        worker.post {
            val player = info.player ?: return@post
            player.stop()
            releasePlayer(info)
            info.setValue("state", AudioPlayInfo.State.STOP)
        }
    }

    private fun releasePlayer(info: AudioPlayInfo) {
        // Clearing player makes later pause, resume, stop and ticks return early.
        info.player?.release()
        info.player = null
    }
}
