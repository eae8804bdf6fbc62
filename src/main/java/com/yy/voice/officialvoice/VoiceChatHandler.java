/*
 * Drives recording, sending and playback of voice messages for one room. The record view and icon
 * view call startRecording, stopRecording and cancelRecording. The actual IRecordService calls are
 * queued on one executor, and results come back through KVO: kvoBinder binds the current
 * AudioRecordInfo or AudioPlayInfo, and the annotated methods react to their time and state
 * changes. A completed recording is handed to IRecordBehavior.sendMsg. The returned ISendMsgState
 * is kept by local id until the upload succeeds or fails. Playback changes are copied into the
 * current VoiceChatInfo's "state" and "progress" values. recordingInfo, playInfo and voiceChatInfo
 * are written both by the caller and by executor tasks.
 */
package com.yy.voice.officialvoice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.appbase.permission.helper.IPermissionListener;
import com.yy.appbase.permission.helper.PermissionHelper;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.env.RuntimeContext;
import com.yy.base.event.kvo.KvoEventIntent;
import com.yy.base.event.kvo.KvoMethodAnnotation;
import com.yy.base.event.kvo.KvoSource;
import com.yy.base.event.kvo.helper.KvoBinder;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.IQueueTaskExecutor;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.record.base.AudioPlayInfo;
import com.yy.hiyo.record.base.AudioRecordInfo;
import com.yy.hiyo.record.base.IRecordService;
import com.yy.hiyo.voice.base.channelvoice.IKtvLiveServiceExtend;
import com.yy.hiyo.voice.base.offlinevoice.IRecordBehavior;
import com.yy.hiyo.voice.base.offlinevoice.IRecordLifecycle;
import com.yy.hiyo.voice.base.offlinevoice.ISendMsgCallback;
import com.yy.hiyo.voice.base.offlinevoice.ISendMsgState;
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatHandler;
import com.yy.hiyo.voice.base.offlinevoice.VoiceChatInfo;
import com.yy.hiyo.voice.base.offlinevoice.VoicePlayState;
import com.yy.hiyo.voice.base.offlinevoice.VoiceScene;
import com.yy.voice.R;
import com.yy.voice.officialvoice.record.RecordView;
import com.yy.voice.officialvoice.record.VoiceRecordIconView;
import com.yy.voice.officialvoice.record.VoiceRecordListener;
import com.yy.voice.officialvoice.record.VoiceRecordViewListener;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class VoiceChatHandler implements IVoiceChatHandler, VoiceRecordListener, VoiceRecordViewListener {
    /**
     * Passed to every startRecord call as the room the recording belongs to.
     */
    private String roomId;
    /**
     * Built on the first getRecordView call and set to null by destroy; every use checks it for
     * null.
     */
    private RecordView recordView = null;
    /**
     * Recording currently bound to kvoBinder; it is set by an executor task and reset only through
     * clearRecordingInfo.
     */
    private AudioRecordInfo recordingInfo = null;
    /**
     * Playback handle for voiceChatInfo; playVoice reads its state to choose between pause, resume
     * and a fresh start.
     */
    AudioPlayInfo playInfo = null;
    /**
     * Message currently loading, playing or paused; playVoice compares its URL with the tapped
     * message's.
     */
    VoiceChatInfo voiceChatInfo = null;
    /**
     * Taken from the first getRecordView call; startRecording casts it to Activity for the
     * permission request.
     */
    private Context context;
    IRecordLifecycle recordLifecycle;
    private IRecordBehavior recordBehavior;
    /**
     * ISendMsgState per recording local id, added on COMPLETE and looked up again on
     * UPLOAD_SUCCESS or UPLOAD_FAILED.
     */
    private final Map<String, ISendMsgState> sendMsgStates = new HashMap();
    /**
     * Record and playback service calls are submitted here with zero delay, in call order. For
     * example, startPlay's stopPlay task is queued before its start task.
     */
    private IQueueTaskExecutor executor = YYTaskExecutor.createAQueueExcuter();

    /**
     * layout supplies the record icon bounds, the touch-down check and sendMsg.
     */
    public VoiceChatHandler(String roomId, IRecordBehavior layout) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("VoiceChatHandler", "new VoiceChatHandler roomId: %s", roomId);
        }

        this.roomId = roomId;
        this.recordBehavior = layout;
    }

    /**
     * Creates the view once; later calls reuse it and ignore the new context and scene. The view
     * is detached from any old parent so the caller can add it again. The bar height is measured
     * after layout from the icon bounds; top 100 and bottom 148 give 48.
     */
    @NotNull
    public View getRecordView(Context context, VoiceScene scene) {
        if (this.recordView == null) {
            this.context = context;
            this.recordView = new RecordView(this.context, scene);
            this.recordView.setViewCallback(this);
        }

        if (this.recordView.getParent() instanceof ViewGroup) {
            ((ViewGroup)this.recordView.getParent()).removeView(this.recordView);
        }

        this.recordView.post(new Runnable() {
            public void run() {
                if (VoiceChatHandler.this.recordView != null) {
                    Rect rect = VoiceChatHandler.this.getRecordIconRect();
                    int barHeight = rect.bottom - rect.top;
                    VoiceChatHandler.this.recordView.setBarHeight(barHeight);
                }

            }
        });
        return this.recordView;
    }

    /**
     * cancelRecording(true) also hides the view and calls onSlideCancel before playback is stopped
     * and the view dropped.
     */
    @Override
    public void destroy() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("VoiceChatHandler", "destroy roomId: %s", this.roomId);
        }

        this.cancelRecording(true);
        this.stopPlay();
        this.recordView = null;
    }

    @Override
    public boolean startRecording() {
        // Only one recording or playback at a time: anything in progress is cancelled or stopped
        // before a new recording begins. A completed recording that is still uploading is only
        // unbound; its upload result still reaches the handler.
        final AudioRecordInfo uploading = this.recordingInfo;
        if (uploading != null && uploading.getState() == AudioRecordInfo.State.COMPLETE) {
            // Clearing first leaves recordingInfo null, so the cancelRecording call below does not
            // cancel this finished recording's upload.
            this.clearRecordingInfo();
            // The observer sends later state changes to the main thread through
            // onAudioRecordStateChanged. There the info no longer equals recordingInfo, so only
            // the stored send state is finished or failed.
            uploading.addObserver(new KvoSource.Observer() {
                public void onValueChanged(KvoSource source, String name, Object oldValue, Object newValue) {
                    if ("state".equals(name)) {
                        final KvoEventIntent intent = new KvoEventIntent(source, oldValue, newValue);
                        YYTaskExecutor.postToMainThread(new Runnable() {
                            public void run() {
                                onAudioRecordStateChanged(intent);
                            }
                        });
                    }
                }
            });
        }
        // Cancels a recording still in progress without hiding the view; onSlideCancel is called
        // even if nothing was recording.
        this.cancelRecording(false);
        this.stopPlay();
        // Values 2 and 3 refuse to record here; any other value goes on to record.
        int support = ServiceManagerProxy.getServiceManager().getService(IRecordService.class).isRecordSupport();
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("VoiceChatHandler", "startRecord support: %d", support);
        }

        // 2: the audio permission has to be requested first
        if (support == 2) {
            // Needs context from getRecordView to be an Activity. Whatever the user decides is not
            // acted on here, and this attempt reports false.
            PermissionHelper.requestRecordAudioPermission((Activity)this.context, new IPermissionListener() {
                public void onPermissionGranted(@NonNull String[] permissions) {
                }

                public void onPermissionDenied(@NonNull String[] permissions) {
                }
            });
            return false;
        } else if (support == 3) {
            return false;
        } else {
            // onStart fires before the queued startRecord has run.
            if (this.recordLifecycle != null) {
                this.recordLifecycle.onStart();
            }

            this.executor.execute(new Runnable() {
                public void run() {
                    recordingInfo = ServiceManagerProxy.getServiceManager().getService(IRecordService.class).startRecord("voicechat", roomId, 60000);
                    if (recordingInfo != null) {
                        // Binding sends this recording's time and state changes to
                        // onRecordTimeChange and onAudioRecordStateChanged.
                        kvoBinder.singleBindSourceTo(recordingInfo);
                    } else {
                        if (recordView != null) {
                            recordView.hideRecordView();
                        }

                        MLog.error("VoiceChatHandler", "startRecord recordingInfo is null");
                    }
                }
            }, 0L);
            // True means recording was requested, not that it began; a null result later only
            // hides the view and logs.
            return true;
        }
    }

    /**
     * The task cancels the captured info, because clearRecordingInfo nulls the field before the
     * queued task can run.
     */
    @Override
    public void cancelRecording(boolean hideView) {
        final AudioRecordInfo info = this.recordingInfo;
        if (info != null) {
            this.executor.execute(new Runnable() {
                public void run() {
                    ServiceManagerProxy.getServiceManager().getService(IRecordService.class).cancelRecord(info);
                }
            }, 0L);
            this.finishRecording(hideView);
            this.clearRecordingInfo();
        }

        if (this.recordLifecycle != null) {
            this.recordLifecycle.onSlideCancel();
        }

    }

    /**
     * Does nothing when no recording is bound. Completion arrives later as a COMPLETE state
     * change, and that is what sends the message.
     */
    @Override
    public void stopRecording() {
        final AudioRecordInfo info = this.recordingInfo;
        if (info != null) {
            this.executor.execute(new Runnable() {
                public void run() {
                    ServiceManagerProxy.getServiceManager().getService(IRecordService.class).stopRecord(info, true);
                }
            }, 0L);
        }
    }

    @Override
    @NotNull
    public Rect getRecordIconRect() {
        return this.recordBehavior.getRecordIconRect();
    }

    /**
     * A running music track blocks recording with a toast. Otherwise onTouchDown runs first, and
     * publishing is checked only if it returned true.
     */
    @Override
    public boolean canStartRecord() {
        Object obj = MsgDispatcher.getInstance().sendMessageSync(AppbaseMsgDef.ChannelMsgDef.IS_PLAYING_MUSIC);
        if (obj instanceof Boolean && (Boolean)obj) {
            ToastUtils.showToast(RuntimeContext.sApplicationContext, R.string.tips_playing_music_can_not_record, Toast.LENGTH_SHORT);
            return false;
        } else {
            return this.recordBehavior.onTouchDown() && !this.isAudioPublishing();
        }
    }

    @Override
    public boolean isAudioPublishing() {
        return ServiceManagerProxy.getServiceManager().getService(IKtvLiveServiceExtend.class).isAudioPublishEnabled(1);
    }

    /**
     * For the same URL as the current message: START or RESUME pauses and PAUSE resumes. Any other
     * case starts playback, including another URL, no playInfo yet, or LOADING. The same-URL case
     * adopts the new info object so state updates reach it.
     */
    @Override
    public void playVoice(@NotNull VoiceChatInfo info) {
        if (this.isAudioPublishing()) {
            ToastUtils.showToast(RuntimeContext.sApplicationContext, R.string.short_tips_can_not_play, Toast.LENGTH_SHORT);
        } else {
            String url = info.getUrl();
            if (this.voiceChatInfo != null && TextUtils.equals(this.voiceChatInfo.getUrl(), url)) {
                if (this.voiceChatInfo != info) {
                    this.voiceChatInfo = info;
                }

                if (this.playInfo != null && (this.playInfo.getState() == AudioPlayInfo.State.START || this.playInfo.getState() == AudioPlayInfo.State.RESUME)) {
                    this.pausePlay(info);
                    return;
                }

                if (this.playInfo != null && this.playInfo.getState() == AudioPlayInfo.State.PAUSE) {
                    this.resumePlay(info);
                    return;
                }
            }

            this.startPlay(info);
        }
    }

    @Override
    @Nullable
    public VoiceChatInfo getVoiceChatInfo() {
        return this.voiceChatInfo;
    }

    /**
     * The old playback is stopped only when the URL differs; an empty URL queues nothing, though
     * the old playback may already have been stopped.
     */
    private void startPlay(final VoiceChatInfo info) {
        final VoiceChatInfo oldInfo = this.voiceChatInfo;
        final String url = info.getUrl();
        if (oldInfo != null && !TextUtils.equals(oldInfo.getUrl(), url)) {
            this.stopPlay();
        }

        if (!TextUtils.isEmpty(url)) {
            this.executor.execute(new Runnable() {
                public void run() {
                    // Set in the task, after any queued stopPlay has cleared the field, so that
                    // clearing does not erase the new message.
                    voiceChatInfo = info;
                    VoiceChatHandler.this.voiceChatInfo.setValue("state", VoicePlayState.LOADING);
                    playInfo = ServiceManagerProxy.getServiceManager().getService(IRecordService.class).playRecord(url);
                    playInfo.progressInterval = 50L;
                    VoiceChatHandler.this.kvoBinder.singleBindSourceTo(playInfo);
                }
            }, 0L);
            if (this.recordLifecycle != null) {
                YYTaskExecutor.postToMainThread(new Runnable() {
                    public void run() {
                        // onStart is posted to the main thread; the playback task itself still
                        // runs on the executor.
                        VoiceChatHandler.this.recordLifecycle.onStart();
                    }
                });
            }
        }

    }

    /**
     * The state is checked again inside the task because playback may have changed since playVoice
     * looked at it.
     */
    private void pausePlay(@NotNull final VoiceChatInfo info) {
        this.executor.execute(new Runnable() {
            public void run() {
                if (playInfo != null && (playInfo.getState() == AudioPlayInfo.State.START || playInfo.getState() == AudioPlayInfo.State.RESUME)) {
                    ServiceManagerProxy.getServiceManager().getService(IRecordService.class).pausePlayRecord(playInfo);
                    info.setValue("state", VoicePlayState.PAUSE);
                }

            }
        }, 0L);
    }

    /**
     * Like pausePlay, acts only if playback is still paused when the task runs; the PLAYING state
     * is set directly.
     */
    private void resumePlay(@NotNull final VoiceChatInfo info) {
        this.executor.execute(new Runnable() {
            public void run() {
                if (playInfo != null && playInfo.getState() == AudioPlayInfo.State.PAUSE) {
                    ServiceManagerProxy.getServiceManager().getService(IRecordService.class).resumePlayRecord(playInfo);
                    info.setValue("state", VoicePlayState.PLAYING);
                }

            }
        }, 0L);
    }

    /**
     * Shows whole seconds by integer division; a time of 12500 shows 12.
     */
    @KvoMethodAnnotation(
        sourceClass = AudioRecordInfo.class,
        name = "time",
        thread = 1
    )
    void onRecordTimeChange(KvoEventIntent intent) {
        if (this.recordView != null) {
            this.recordView.setTimerText(((AudioRecordInfo)intent.source()).getTime() / 1000L);
        }

    }

    /**
     * On COMPLETE, recordingInfo stays set so the next startRecording can tell an upload is
     * pending. ERROR hides the view and unbinds. Upload results unbind only the current recording,
     * then finish the stored send state with the record URL or fail it.
     */
    @KvoMethodAnnotation(
        sourceClass = AudioRecordInfo.class,
        name = "state",
        thread = 1
    )
    void onAudioRecordStateChanged(KvoEventIntent intent) {
        AudioRecordInfo.State state = (AudioRecordInfo.State)intent.newValue();
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("VoiceChatHandler", "onAudioRecordStateChanged newState: %s, oldState: %s", state, intent.oldValue());
        }

        final AudioRecordInfo info = (AudioRecordInfo)intent.source();
        if (state == AudioRecordInfo.State.COMPLETE) {
            if (this.recordLifecycle != null) {
                this.recordLifecycle.onRecordSuccess(info.getTotalTime());
            }

            this.finishRecording(true);
            ISendMsgState result = this.recordBehavior.sendMsg(info.getLocalId(), info.getTotalTime(), new ISendMsgCallback() {
                public void onSuccess() {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("VoiceChatHandler", "send msg success");
                    }

                    if (recordLifecycle != null) {
                        recordLifecycle.onSuccess(info.getTotalTime());
                    }

                }

                public void onFail() {
                    MLog.error("VoiceChatHandler", "send msg fail");
                }
            });
            // prepare runs before the state is stored, so an upload result found in the map always
            // has a prepared state.
            if (result != null) {
                result.prepare();
                this.sendMsgStates.put(info.getLocalId(), result);
            }
        } else if (state == AudioRecordInfo.State.ERROR) {
            this.finishRecording(true);
            this.clearRecordingInfo();
        } else if (state == AudioRecordInfo.State.UPLOAD_SUCCESS) {
            if (info == this.recordingInfo) {
                this.clearRecordingInfo();
            }
            ISendMsgState result = this.sendMsgStates.get(info.getLocalId());
            if (result != null) {
                result.finish(info.getRecordUrl());
            }
        } else if (state == AudioRecordInfo.State.UPLOAD_FAILED) {
            if (info == this.recordingInfo) {
                this.clearRecordingInfo();
            }
            ISendMsgState result = this.sendMsgStates.get(info.getLocalId());
            if (result != null) {
                result.fail();
            }
        }

    }

    /**
     * ERROR, COMPLETE and DOWNLOAD_FAILED all stop playback. After COMPLETE, stopPlay's task may
     * then set the state to STOP on the same message.
     */
    @KvoMethodAnnotation(
        name = "state",
        sourceClass = AudioPlayInfo.class,
        thread = 1
    )
    public void onAudioPlayStateChanged(KvoEventIntent intent) {
        AudioPlayInfo.State state = (AudioPlayInfo.State)intent.newValue();
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("VoiceChatHandler", "onAudioPlayStateChanged newState: %s, oldState: %s", state, intent.oldValue());
        }

        AudioPlayInfo info = (AudioPlayInfo)intent.source();
        if (state == AudioPlayInfo.State.ERROR) {
            this.stopPlay();
        } else if (state == AudioPlayInfo.State.START) {
            if (this.voiceChatInfo != null) {
                this.voiceChatInfo.setValue("state", VoicePlayState.PLAYING);
            }
        } else if (state == AudioPlayInfo.State.PAUSE) {
            if (this.voiceChatInfo != null) {
                this.voiceChatInfo.setValue("state", VoicePlayState.PAUSE);
            }
        } else if (state == AudioPlayInfo.State.COMPLETE) {
            if (this.voiceChatInfo != null) {
                this.voiceChatInfo.setValue("state", VoicePlayState.COMPLETE);
            }

            this.stopPlay();
        } else if (state == AudioPlayInfo.State.DOWNLOAD_FAILED) {
            this.stopPlay();
        }

    }

    /**
     * Progress is copied only while playing; ticks in any other state are ignored.
     */
    @KvoMethodAnnotation(
        name = "time",
        sourceClass = AudioPlayInfo.class,
        thread = 1
    )
    public void onAudioPlayProgress(KvoEventIntent intent) {
        AudioPlayInfo info = (AudioPlayInfo)intent.source();
        AudioPlayInfo.State state = info.getState();
        if (state == AudioPlayInfo.State.START || state == AudioPlayInfo.State.RESUME) {
            if (this.voiceChatInfo != null) {
                this.voiceChatInfo.setValue("progress", info.getTime());
            }
        }

    }

    /**
     * The icon view reports record gestures back to this handler.
     */
    @NotNull
    public View createVoiceView(Context context, boolean longVoice) {
        return new VoiceRecordIconView(context, longVoice, this);
    }

    public void setLifecycle(@NotNull IRecordLifecycle lifecycle) {
        this.recordLifecycle = lifecycle;
    }

    /**
     * Does nothing before getRecordView; the view is shown only for the first person, though the
     * live flags are applied in every case.
     */
    public void allowRecord(boolean isFirstPerson, boolean showLiveAction, @NotNull String liveTips) {
        if (this.recordView != null) {
            this.recordView.setEnable(showLiveAction, liveTips);
            if (isFirstPerson) {
                this.recordView.setVisibility(View.VISIBLE);
            } else {
                this.recordView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Stops playback only when the deleted message is the one currently tracked.
     */
    public void onDeleteMsg(@NotNull String url) {
        if (this.voiceChatInfo != null && StringUtils.equal(this.voiceChatInfo.getUrl(), url)) {
            this.stopPlay();
        }

    }

    /**
     * Both fields are cleared in the task, whatever they hold. The service stop, the unbinding and
     * the STOP state follow only when the message URL matches the playback's record URL.
     */
    private void stopPlay() {
        this.executor.execute(new Runnable() {
            public void run() {
                VoiceChatInfo oldChatInfo = voiceChatInfo;
                voiceChatInfo = null;
                AudioPlayInfo oldAudioInfo = playInfo;
                playInfo = null;
                if (oldChatInfo != null && oldAudioInfo != null && TextUtils.equals(oldChatInfo.getUrl(), oldAudioInfo.getRecordUrl())) {
                    ServiceManagerProxy.getServiceManager().getService(IRecordService.class).stopPlayRecord(oldAudioInfo);
                    kvoBinder.clearKvoConnection(AudioPlayInfo.class.getName());
                    oldChatInfo.setValue("state", VoicePlayState.STOP);
                }

            }
        }, 0L);
    }

    /**
     * onFinish always fires; the view is hidden only when hideView is true.
     */
    private void finishRecording(boolean hideView) {
        if (this.recordLifecycle != null) {
            this.recordLifecycle.onFinish();
        }

        if (hideView && this.recordView != null) {
            this.recordView.hideRecordView();
        }

    }

    /**
     * Connects this handler's annotated methods to the bound sources; connections are cleared by
     * source class name.
     */
    private final KvoBinder kvoBinder = new KvoBinder(this);

    /**
     * A no-op when nothing is bound; otherwise it drops the AudioRecordInfo connections before
     * nulling the field.
     */
    private void clearRecordingInfo() {
        if (this.recordingInfo != null) {
            this.kvoBinder.clearKvoConnection(AudioRecordInfo.class.getName());
            this.recordingInfo = null;
        }

    }
}
