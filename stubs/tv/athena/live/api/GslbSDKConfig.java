// Stand-in for the live platform SDK (tv.athena.live), which is not served: the server-balancing part of LivePlatformConfig.
package tv.athena.live.api;

import android.app.Application;

public class GslbSDKConfig {
    public Application application;
    public boolean shouldGslbPrintLog;
    public String gslbAppId;
}
