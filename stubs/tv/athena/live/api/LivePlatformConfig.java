// Stand-in for the live platform SDK (tv.athena.live), which is not served: what ILivePlatformService.init takes.
package tv.athena.live.api;

public class LivePlatformConfig {
    public LogDelegate logDelegate;
    public String compAppId;
    public MediaSDKConfig mediaConfig;
    public String channelBroadcastGroupType;
    public ServiceSDKConfig serviceSDKConfig;
    public GslbSDKConfig gslbSDKConfig;

    public void setCompAppId(String compAppId) {
        this.compAppId = compAppId;
    }

    public void setMediaConfig(MediaSDKConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    public void setChannelBroadcastGroupType(String type) {
        this.channelBroadcastGroupType = type;
    }

    public void setServiceSDKConfig(ServiceSDKConfig serviceSDKConfig) {
        this.serviceSDKConfig = serviceSDKConfig;
    }

    public void setGslbSDKConfig(GslbSDKConfig gslbSDKConfig) {
        this.gslbSDKConfig = gslbSDKConfig;
    }
}
