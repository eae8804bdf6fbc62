/*
 * A single shared Runnable that runs LiveComponentFactory.initCommon when MediaRoomService
 * dispatches it.
 */
package com.yy.voice.mediav1impl

internal class PreInitTask : Runnable {
    override fun run() {
        LiveComponentFactory.initCommon()
    }

    companion object {
        val instance: PreInitTask = PreInitTask()
    }
}
