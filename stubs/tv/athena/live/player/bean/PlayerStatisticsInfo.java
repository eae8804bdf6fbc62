// Stand-in for the live platform SDK (tv.athena.live), which is not served: who plays a CDN line, for the platform's play statistics.
package tv.athena.live.player.bean;

public class PlayerStatisticsInfo {
    public int sceneId;
    public String uid, cid, appVer, deviceId, phoneType, extend, from;

    public PlayerStatisticsInfo(int sceneId, String uid, String cid, String appVer, String deviceId, String phoneType, String extend, String from) {
        this.sceneId = sceneId;
        this.uid = uid;
        this.cid = cid;
        this.appVer = appVer;
        this.deviceId = deviceId;
        this.phoneType = phoneType;
        this.extend = extend;
        this.from = from;
    }
}
