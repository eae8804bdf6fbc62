// Stand-in for the Thunder RTC engine SDK (com.thunder.livesdk), which is not served: the engine's log sink (MediaSDKConfig.Builder.setThunderLogCallback).
package com.thunder.livesdk.log;

public interface IThunderLogCallback {
    void onThunderLogWithLevel(int level, String tag, String msg);
}
