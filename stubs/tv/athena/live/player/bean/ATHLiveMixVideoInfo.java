// Stand-in for the live platform SDK (tv.athena.live), which is not served: what one uid's part of a mixed video frame shows.
package tv.athena.live.player.bean;

public class ATHLiveMixVideoInfo {
    public String uid;
    public int frameContentTYpe;
    public ATHMixLayoutVideoInfo info;
}
