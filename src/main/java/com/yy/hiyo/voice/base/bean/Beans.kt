package com.yy.hiyo.voice.base.bean

/** A user shown in the multi-video layout: status 1 = live, 2 = stream cut, 3 = live ended. */
data class MicInfo(val uid: Long, val status: Int, val position: Int)

/** Mic state of one seat in the multi-video layout. */
data class MicStatusBean(val uid: Long, val isMicOpen: Boolean)

/** Place of one user's video in the multi-video layout; type 1 marks a slot taken from the mixed stream. */
data class VideoPositionWrapper @JvmOverloads constructor(
    val uid: Long,
    val index: Int,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val type: Int = 0
)
