// Stand-in for the live platform SDK (tv.athena.live), which is not served: a CDN player, as its events hand it over.
package tv.athena.live.player

interface IAthLiveMediaPlayer {
    fun enableMediaExtraInfoCallBack(enable: Boolean)
    fun setAudioStreamsVolume(volume: Int)
}
