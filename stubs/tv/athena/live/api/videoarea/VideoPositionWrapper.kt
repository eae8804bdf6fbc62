// Stand-in for the live platform SDK (tv.athena.live), which is not served: where one uid's video sits in the multi-video view.
package tv.athena.live.api.videoarea

data class VideoPositionWrapper(
    var uid: Long = 0, var index: Int = 0, var x: Int = 0, var y: Int = 0, var width: Int = 0, var height: Int = 0
)
