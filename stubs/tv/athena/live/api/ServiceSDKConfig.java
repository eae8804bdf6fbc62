// Stand-in for the live platform SDK (tv.athena.live), which is not served: the service (signalling) part of LivePlatformConfig.
package tv.athena.live.api;

public class ServiceSDKConfig {
    public boolean isNeedInitService;
    public String routeArgs;
    public String loginToken;
    public String businessVersion;
    public String loginUid;
}
