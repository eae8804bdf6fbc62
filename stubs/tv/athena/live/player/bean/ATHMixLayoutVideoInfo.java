// Stand-in for the live platform SDK (tv.athena.live), which is not served: where one uid sits in a mixed video frame.
package tv.athena.live.player.bean;

public class ATHMixLayoutVideoInfo {
    public String uid;
    public int layoutX, layoutY, layoutW, layoutH;
}
