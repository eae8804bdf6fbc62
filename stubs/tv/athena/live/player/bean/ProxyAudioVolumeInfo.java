// Stand-in for the live platform SDK (tv.athena.live), which is not served: one speaker's volume as a CDN player reports it.
package tv.athena.live.player.bean;

public class ProxyAudioVolumeInfo {
}
