package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils

import android.view.View
import com.yy.base.utils.ScreenUtils
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper

/** Seat layout of a multi-video room. */
object VideoLayoutCalculator {
    /** Width and height of the view; the screen's size where it is not laid out yet. */
    fun measureSize(view: View?): IntArray {
        val screen = ScreenUtils.getInstance()
        val w = view?.width ?: 0
        val h = view?.height ?: 0
        // Width and height fall back to the screen's separately, whenever either is zero or the
        // view is null.
        return intArrayOf(if (w > 0) w else screen.widthPixels, if (h > 0) h else screen.heightPixels)
    }

    /** Living seats in a grid ordered by seat: one fills the area, up to 4 in 2 columns, more in 3; square cells. */
    fun calculateLivingPositions(users: List<MicInfo>, width: Int, height: Int): ArrayList<VideoPositionWrapper> {
        val result = ArrayList<VideoPositionWrapper>()
        val n = users.size
        if (n == 0) return result
        // Example with 5 users at 1080x1920: 3 columns, 2 rows, cellW 360, cellH min(360, 960) =
        // 360.
        val cols = if (n == 1) 1 else if (n <= 4) 2 else 3
        val rows = (n + cols - 1) / cols
        val cellW = width / cols
        // A single user fills the whole area. Integer division can leave up to cols-1 pixels
        // unused on the right.
        val cellH = if (n == 1) height else minOf(cellW, height / rows)
        // Cells follow seat position, not list order.
        users.sortedBy { it.position }.forEachIndexed { i, info ->
            result.add(VideoPositionWrapper(info.uid, info.position, (i % cols) * cellW, (i / cols) * cellH, cellW, cellH))
        }
        return result
    }

    /** Disconnected seats as small tiles, 4 to a row. */
    fun calculateDisconnectPositions(width: Int, users: List<MicInfo>): ArrayList<VideoPositionWrapper> {
        // Example: width 1080 gives 270-pixel tiles, and the fifth user starts the second row at
        // (0, 270).
        val size = width / 4
        val result = ArrayList<VideoPositionWrapper>()
        users.sortedBy { it.position }.forEachIndexed { i, info ->
            result.add(VideoPositionWrapper(info.uid, info.position, (i % 4) * size, (i / 4) * size, size, size))
        }
        return result
    }

    /**
     * Copies each field into the SDK's own position type.
     */
    fun toAthenaPosition(p: VideoPositionWrapper): tv.athena.live.api.videoarea.VideoPositionWrapper =
        tv.athena.live.api.videoarea.VideoPositionWrapper().also {
            it.uid = p.uid
            it.index = p.index
            it.x = p.x
            it.y = p.y
            it.width = p.width
            it.height = p.height
        }
}
