/*
 * A press-and-hold voice recorder control. A touch-down inside the rect supplied by the listener
 * shows the recording panel and asks the listener to start recording. Dragging left slides the
 * timer bubble, and crossing the screen's horizontal midpoint switches it to a cancel look.
 * Releasing there, or losing the gesture to a parent, plays a shrink-into-delete animation and
 * cancels; any other release stops the recording. The touch handler, the animation and
 * hideRecordView share the flags isCanceling, inCancelZone and cancelState, and every panel reset
 * goes through hideRecordView on the main thread.
 */
package com.yy.voice.officialvoice.record

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.VibrationEffect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import com.opensource.svgaplayer.hago.SVGAImageView
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYConstraintLayout
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.memoryrecycle.views.YYImageView
import com.yy.base.memoryrecycle.views.YYLinearLayout
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.base.memoryrecycle.views.YYView
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.ResolutionUtils
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemServiceUtils
import com.yy.base.utils.ToastUtils
import com.yy.framework.core.ui.svga.SvgaLoader
import com.yy.hiyo.voice.base.offlinevoice.VoiceScene
import com.yy.voice.R

class RecordView(context: Context?, scene: VoiceScene) :
    YYFrameLayout(context) {
    private val TAG = "RecordView"

    /**
     * Timer bubble centre, measured after the panel is shown; only moves left of it drag the
     * bubble.
     */
    private var startMove = 0f
    /**
     * Bubble width, used as the left limit a drag may reach.
     */
    private var minX = 0f
    private var halfScreenWidth = 0
    /**
     * Null means no look has been applied yet, so the first updateCancelState call always paints.
     */
    private var cancelState: Boolean? = null
    /**
     * True from the start of the cancel animation until hideRecordView runs; it blocks new
     * recordings and drags meanwhile.
     */
    private var isCanceling = false
    private var inCancelZone = false
    private var recordStartTime = 0L
    /**
     * Time of the last accepted release, used to space out consecutive recordings.
     */
    private var lastUpTime = 0L
    private var isEnabled = true
    private var disableTips: String = ""

    private var scene: VoiceScene = VoiceScene.CHANNEL

    private var viewCallback: VoiceRecordListener? = null

    /**
     * Kept as a field so ACTION_UP can remove it if it is still pending.
     */
    private val startRecordRunnable = Runnable {
        tryStartRecord()
    }

    /**
     * Created on first lookup; a stored null reads as a miss, so an absent id is searched again on
     * each call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        initView()
        this.scene = scene
    }


    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.voice_chat_record, this, true)
        // Compared with raw touch x to decide the cancel zone.
        halfScreenWidth = ResolutionUtils.getScreenWidth(context.applicationContext) / 2
        setOnClickListener {
            MLog.debug(TAG, "setOnClickListener")
        }

    }

    fun getChildView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }


    /**
     * Only grows past the bar's minimum, and keeps 2px back: with minimumHeight 100, a height of
     * 120 sets 118 and 90 changes nothing.
     */
    fun setBarHeight(height: Int) {
        if (height > (getChildView(R.id.barBg) as YYView).minimumHeight) {
            (getChildView(R.id.barBg) as YYView).layoutParams.height = height - 2
            (getChildView(R.id.barBg) as YYView).requestLayout()
        }
    }

    /**
     * Returning true on ACTION_DOWN claims the gesture so later moves and the release arrive here;
     * a press outside the icon rect returns false and passes through.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var intercept = false
        // A null event reads as position (0,0).
        val x = event?.rawX?.toInt() ?: 0
        val y = event?.rawY?.toInt() ?: 0
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                if ((getChildView(R.id.container) as YYConstraintLayout).visibility == VISIBLE) {
                    // 如果已经在录制中，则拦截掉Touch事件
                    return true
                }
                // Empty when no listener is set, so no press is claimed then.
                val rect = getInterceptRect()
                intercept = rect.contains(x, y)
                MLog.debug(TAG, "ACTION_DOWN x: $x, y: $y, rect: $rect, isCanceling: $isCanceling," +
                    "intercept: $intercept")
                if (intercept) {
                    // The listener's answer overrides any value set through setEnable, so with a
                    // listener attached the flag always reflects canStartRecord at press time.
                    viewCallback?.let { isEnabled = it.canStartRecord() }
                    if (!isEnabled) {
                        // A non-empty disableTips, or a missing listener, wins; otherwise an open
                        // mic gets its own message.
                        if (!StringUtils.isEmpty(disableTips) || viewCallback == null) {
                            ToastUtils.showToast(RuntimeContext.sApplicationContext, disableTips, Toast.LENGTH_SHORT)
                        } else {
                            if (viewCallback!!.isAudioPublishing()) {
                                ToastUtils.showToast(
                                    RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.tips_mic_open_can_not_record),
                                    Toast.LENGTH_SHORT
                                )
                            } else {
                                ToastUtils.showToast(RuntimeContext.sApplicationContext, disableTips, Toast.LENGTH_SHORT)
                            }
                        }
                        // The press is still claimed, but with isEnabled false the move and
                        // release branches do nothing.
                        return intercept;
                    }
                    // A press during the cancel animation is claimed but starts nothing.
                    if (!isCanceling) {
                        val now = System.currentTimeMillis()
                        val diff = now - lastUpTime
                        MLog.debug(TAG, "ACTION_DOWN $diff")
                        showRecordingUi()
                        // A press 400 ms after the last release shows the panel at once and calls
                        // tryStartRecord 600 ms later.
                        if (diff < 1000) {
                            YYTaskExecutor.postToMainThread(startRecordRunnable, 1000 - diff)
                        } else {
                            tryStartRecord()
                        }
                    }

                }
            }
            MotionEvent.ACTION_MOVE -> {
                MLog.debug(TAG, "ACTION_MOVE x: $x, startMove: $startMove, isEnable: $isEnabled")
                // Only leftward drags between minX and startMove count; dx is negative, so the
                // bubble follows the finger.
                if (isEnabled && !isCanceling && x < startMove && x > minX) {
                    moveTimer(x - startMove)
                    // On a 1080px-wide screen the cancel look turns on once raw x drops below 540.
                    inCancelZone = x < halfScreenWidth
                    updateCancelState(inCancelZone)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                MLog.debug(TAG, "ACTION_UP x: $x, startMove: $startMove, isEnable: $isEnabled")
                if (isEnabled) {
                    // A release before a delayed start fires drops that start.
                    YYTaskExecutor.removeTask(startRecordRunnable)
                    lastUpTime = System.currentTimeMillis()
                    // A press taken over by a parent (cancel) is dropped like a slide into the
                    // cancel zone. A release finishes only a recording whose panel still shows: a
                    // start that failed has hidden it.
                    if (inCancelZone || event.action == MotionEvent.ACTION_CANCEL) {
                        playCancelAnimation()
                    } else if ((getChildView(R.id.container) as YYConstraintLayout).visibility == VISIBLE) {
                        finishRecording()
                    }
                }
            }
        }

        return intercept
    }


    fun setViewCallback(viewCallback: VoiceRecordListener) {
        this.viewCallback = viewCallback
        isEnabled = !viewCallback.isAudioPublishing()
    }

    /**
     * Seconds become m:ss, so 125 shows as "2:05".
     */
    fun setTimerText(time: Long) {
        (getChildView(R.id.timerText) as YYTextView).text = StringUtils.format("%d:%02d", time / 60, time % 60)
    }


    /**
     * The tip is kept for the toast shown when a press is refused.
     */
    fun setEnable(enable: Boolean, disableTips: String) {
        MLog.debug(TAG, "setEnable enable: $enable, disableTips: $disableTips")
        isEnabled = enable
        this.disableTips = disableTips
    }

    /**
     * On success the device vibrates; on failure the panel is hidden again.
     */
    private fun tryStartRecord() {
        if (viewCallback?.startRecording() == true) {
            vibrate()
        } else {
            ToastUtils.showToast(
                RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.tips_record_open),
                Toast.LENGTH_SHORT
            )
            hideRecordView()
        }
    }

    /**
     * The bubble's position is read in a post so it reflects layout after the panel becomes
     * visible. Until then startMove keeps its old value (0 on first use), so no drag passes the
     * move check.
     */
    private fun showRecordingUi() {
        (getChildView(R.id.container) as YYConstraintLayout).visibility = VISIBLE
        updateCancelState(false)
        (getChildView(R.id.timerContent) as YYLinearLayout).post {
            startMove = (getChildView(R.id.timerContent) as YYLinearLayout).x + (getChildView(R.id.timerContent) as YYLinearLayout).measuredWidth / 2
            minX = (getChildView(R.id.timerContent) as YYLinearLayout).measuredWidth.toFloat()
        }
        // The recording length is measured from when the panel appears, even when the start itself
        // was delayed.
        recordStartTime = System.currentTimeMillis()
        setTimerText(0)
    }

    private fun moveTimer(dx: Float) {
        MLog.debug(TAG, "moveTimer offset: $dx")
        (getChildView(R.id.timerContent) as YYLinearLayout).translationX = dx
    }

    /**
     * Acts only on a change of state, so repeated moves on one side of the midpoint cause no
     * redraw or SVGA reload.
     */
    private fun updateCancelState(cancel: Boolean) {
        if (cancelState == null || cancelState != cancel) {
            cancelState = cancel
            if (cancel) {
                (getChildView(R.id.timerContent) as YYLinearLayout).setBackgroundResource(R.drawable.record_timer_cancel_bg)
                (getChildView(R.id.deleteIcon) as YYImageView).setImageResource(R.drawable.input_voice_delete_cancel)
                if (scene == VoiceScene.CHANNEL) {
                    (getChildView(R.id.recordIcon) as YYImageView).setImageResource(R.drawable.input_record_icon_disable)
                } else {
                    (getChildView(R.id.recordIcon) as YYImageView).setImageResource(R.drawable.input_record_icon_disable_im)
                }
                (getChildView(R.id.timerIcon) as YYImageView).visibility = VISIBLE
                (getChildView(R.id.timerSvga) as SVGAImageView).visibility = GONE
            } else {
                (getChildView(R.id.timerContent) as YYLinearLayout).setBackgroundResource(R.drawable.record_timer_bg)
                (getChildView(R.id.deleteIcon) as YYImageView).setImageResource(R.drawable.input_voice_delete_icon)
                (getChildView(R.id.recordIcon) as YYImageView).setImageResource(R.drawable.input_record_icon_pressed)
                if (scene == VoiceScene.CHANNEL) {
                    (getChildView(R.id.recordIcon) as YYImageView).setImageResource(R.drawable.input_record_icon_pressed)
                } else {
                    (getChildView(R.id.recordIcon) as YYImageView).setImageResource(R.drawable.input_record_icon_pressed_im)
                }
                (getChildView(R.id.timerIcon) as YYImageView).visibility = GONE
                (getChildView(R.id.timerSvga) as SVGAImageView).visibility = VISIBLE
                // The wave animation is reloaded each time the normal look returns.
                SvgaLoader.load(getChildView(R.id.timerSvga) as SVGAImageView, "record_wave.svga",true)

            }
        }
    }

    /**
     * The listener is told to cancel at once; the panel hides only when the 300 ms animation ends.
     */
    private fun playCancelAnimation() {
        isCanceling = true
        viewCallback?.cancelRecording(false)

        val animatorSet = createCancelAnimator()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                hideRecordView()
            }
        })
        animatorSet.start()
    }

    /**
     * Moves the bubble so its centre lands on the delete icon's centre while shrinking it to
     * nothing. With the icon at x 40 and 48 wide, its centre is 64, so startMove 500 gives a
     * target translationX of -436.
     */
    private fun createCancelAnimator(): AnimatorSet {
        val transX = ObjectAnimator.ofFloat(
            getChildView(R.id.timerContent) as YYLinearLayout,
            "translationX",
            (getChildView(R.id.timerContent) as YYLinearLayout).translationX,
            (getChildView(R.id.deleteIcon) as YYImageView).x + (getChildView(R.id.deleteIcon) as YYImageView).measuredWidth / 2 -
                startMove
        )
        val transY = ObjectAnimator.ofFloat(
            getChildView(R.id.timerContent) as YYLinearLayout,
            "translationY",
            (getChildView(R.id.timerContent) as YYLinearLayout).translationY,
            (getChildView(R.id.deleteIcon) as YYImageView).y - (getChildView(R.id.timerContent) as YYLinearLayout).y
        )
        val scaleX = ObjectAnimator.ofFloat(getChildView(R.id.timerContent) as YYLinearLayout, "scaleX", 1f, 0f)
        val scaleY = ObjectAnimator.ofFloat(getChildView(R.id.timerContent) as YYLinearLayout, "scaleY", 1f, 0f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(transX, transY, scaleX, scaleY)
        animatorSet.duration = 300
        return animatorSet
    }

    /**
     * Releases under one second count as too short: 700 ms after the panel appeared cancels with a
     * toast, 1500 ms stops normally.
     */
    private fun finishRecording() {
        val now = System.currentTimeMillis()
        if (now - recordStartTime < 1000) {
            viewCallback?.cancelRecording(false)
            ToastUtils.showToast(
                RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.tips_record_open),
                Toast.LENGTH_SHORT
            )
        } else {
            viewCallback?.stopRecording()
        }
        hideRecordView()
    }

    /**
     * Posted so the reset runs after the current event work. It clears the flags and the bubble
     * transform so the next panel starts at rest.
     */
    fun hideRecordView() {
        YYTaskExecutor.postToMainThread({
            isCanceling = false
            inCancelZone = false
            (getChildView(R.id.container) as YYConstraintLayout).visibility = GONE
            resetTimerTransform()
        })
    }


    /**
     * The rect is tested against raw screen coordinates, so the listener's rect must use them too.
     */
    private fun getInterceptRect(): Rect {
        var rect = viewCallback?.getRecordIconRect()
        if (rect == null) {
            rect = Rect()
        }
        return rect
    }


    @SuppressLint("MissingPermission")
    private fun vibrate() {
        val vibrator = SystemServiceUtils.getVibrator(context)
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(150)
            }
        }
    }

    /**
     * Undoes both the drag offset and the cancel animation's move and shrink.
     */
    private fun resetTimerTransform() {
        (getChildView(R.id.timerContent) as YYLinearLayout).translationX = 0f
        (getChildView(R.id.timerContent) as YYLinearLayout).translationY = 0f
        (getChildView(R.id.timerContent) as YYLinearLayout).scaleX = 1f
        (getChildView(R.id.timerContent) as YYLinearLayout).scaleY = 1f
    }
}
