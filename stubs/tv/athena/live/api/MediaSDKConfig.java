// Stand-in for the live platform SDK (tv.athena.live), which is not served: the media engine part of LivePlatformConfig.
package tv.athena.live.api;

import android.content.Context;
import android.os.Looper;

import com.thunder.livesdk.log.IThunderLogCallback;

public class MediaSDKConfig {
    /** Lets the app load the engine's native libraries; the stand-in engine has none to load. */
    public interface MediaLoadNativeListener {
    }

    public String appId;
    public Context context;
    public String cacheDirectory;
    public int thunderLogLevel;
    public IThunderLogCallback thunderLogCallback;
    public Looper looper;
    public MediaLoadNativeListener mediaLoadNativeListener;
    public long sceneId;

    public static class Builder {
        private final MediaSDKConfig c = new MediaSDKConfig();

        public Builder setAppId(String appId) { c.appId = appId; return this; }

        public Builder setContext(Context context) { c.context = context; return this; }

        public Builder setCacheDirectory(String dir) { c.cacheDirectory = dir; return this; }

        public Builder setThunderLogLevel(int level) { c.thunderLogLevel = level; return this; }

        public Builder setThunderLogCallback(IThunderLogCallback cb) { c.thunderLogCallback = cb; return this; }

        public Builder setLooper(Looper looper) { c.looper = looper; return this; }

        public Builder setMediaLoadNativeListener(MediaLoadNativeListener l) { c.mediaLoadNativeListener = l; return this; }

        public Builder setSceneId(long sceneId) { c.sceneId = sceneId; return this; }

        public MediaSDKConfig build() { return c; }
    }
}
