/*
 * Sets up a live platform and builds live-room services on top of it. initCommon configures the
 * platform service (media, service and GSLB settings) for the current logged-in uid and records
 * that uid in lastUid. createLiveService always calls initCommon first, then asks the platform for
 * a component manager with broadcast, watch and room-info components. It tunes the broadcast
 * component and wraps the manager in YYLiveService. Both public methods synchronize on this
 * object, so an account switch cannot interleave with service creation.
 */
package com.yy.voice.mediav1impl

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.envsetting.EnvSettingType
import com.yy.appbase.envsetting.EnvSettings
import com.yy.appbase.envsetting.uriprovider.UriProvider
import com.yy.appbase.http.CommonHttpHeader
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.SystemUtils
import com.yy.hiyo.videorecord.IVideoPlayService
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.liveroom.yyliveroom.YYLiveService
import com.yy.voice.mediav1impl.room.ThunderLogCallback
import com.yy.voice.yyvoicemanager.yyvoicesdk.YyVoiceLogDelegate
import tv.athena.core.axis.Axis
import tv.athena.live.api.GslbSDKConfig
import tv.athena.live.api.ILivePlatformService
import tv.athena.live.api.LivePlatformConfig
import tv.athena.live.api.MediaSDKConfig
import tv.athena.live.api.ServiceSDKConfig
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.base.LiveRoomBzMode
import tv.athena.live.base.manager.ComponentConfig
import tv.athena.util.RuntimeInfo

object LiveComponentFactory {
    /**
     * Uid the platform was last initialized for; 0 means not yet initialized.
     */
    private var lastUid = 0L

    @Synchronized
    fun createLiveService(): ILiveService {

        val uid = AccountUtil.getUid()
        val time = SystemClock.elapsedRealtime()
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("LiveComponentFactory", "initEngine uid:$uid")
        }
        // Runs before the component manager is created so the platform is configured for the
        // current uid; it does nothing if that uid is already set up.
        initCommon()
        val config =
            ComponentConfig.Builder().broadcastComponent().watchComonent().roomInfoV2component()
                .build()

        // If Axis provides no ILivePlatformService, component stays null and YYLiveService is
        // still built with null.
        val component = Axis.getService(ILivePlatformService::class.java)
            ?.createLiveRoomComponentManager(uid, config, LiveRoomBzMode.PURESDK)
        component?.let {
            it.activatingThunderHandle()
            val broadcastComponent = it.getOtherComponentApi(
                IBroadcastComponentApi::class.java
            )

            broadcastComponent?.let {
                // Debuggable builds read the area from the LIVE_AREA_TYPE setting (default 1);
                // release builds always use 1.
                if (RuntimeContext.sIsDebuggable) {
                    broadcastComponent.setArea(
                        SettingFlags.getIntValue(
                            "LIVE_AREA_TYPE",
                            1
                        )
                    )
                } else broadcastComponent.setArea(1)
                // Remote and capture volume indication take identical arguments, so change them
                // together.
                broadcastComponent.setAudioVolumeIndication(500, 16, 16, 3)
                broadcastComponent.enableCaptureVolumeIndication(500, 16, 16, 3)
            }


        }
        val model = YYLiveService(component)
        MLog.info("LiveComponentFactory", "cost :${SystemClock.elapsedRealtime() - time}")
        return model
    }

    private fun getBroadcastGroupType(): String {
        // Only the Product environment gets the first group type; every other environment gets the
        // second.
        val isProduct = (EnvSettings.instance().uriSettingValue == EnvSettingType.Product)
        if (isProduct) {
            return "2147483726"
        }
        return "2147483725"
    }

    private fun getAppId(): String {
        // The same environment check picks the app id, which feeds both the media config and
        // setCompAppId.
        return if (EnvSettings.instance().uriSettingValue == EnvSettingType.Product) "YOUR_THUNDER_APP_ID_PRODUCT" else "YOUR_THUNDER_APP_ID_TEST"
    }

    @Synchronized
    fun initCommon() {
        RuntimeInfo.setSAppContext(RuntimeContext.sApplicationContext)
        val cur = AccountUtil.getUid()

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("LiveComponentFactory", "initCommon uid :" + cur + " last:" + lastUid + " ")
        }
        // Skips setup when no user is logged in (uid 0 or below) or the uid is unchanged. For
        // example, a first call with uid 5 initializes, a repeat with 5 does nothing, and a switch
        // to 7 initializes again.
        if (cur > 0 && lastUid != cur) {
            lastUid = cur
            val timestamp = SystemClock.elapsedRealtime()
            val appId = getAppId()
            val mediaConfig = MediaSDKConfig.Builder()
                .setAppId(appId)
                .setContext(RuntimeContext.sApplicationContext as Application)
                .setCacheDirectory(ServiceManagerProxy.getService(IVideoPlayService::class.java).videoCacheDir)
                .setThunderLogLevel(if (RuntimeContext.sIsDebuggable) 0 else 2)
                .setThunderLogCallback(ThunderLogCallback())
                .setLooper(Looper.myLooper())
                .setMediaLoadNativeListener(
                    MediaLoadListenerImpl.instance
                )
                .setSceneId(0)
                .build()
            val config = LivePlatformConfig()
            config.setCompAppId(appId)
            config.setMediaConfig(mediaConfig)
            config.setChannelBroadcastGroupType(getBroadcastGroupType())

            val serviceConfig = ServiceSDKConfig()
            serviceConfig.isNeedInitService = true
            // Routing uses the current IDC, while the token and app version come from the common
            // HTTP headers.
            serviceConfig.routeArgs = UriProvider.getIdc().toString()
            serviceConfig.loginToken = CommonHttpHeader.getAuthToken()
            serviceConfig.businessVersion = CommonHttpHeader.getHagoAppVer()
            // lastUid equals cur at this point, so the service logs in as the current user.
            serviceConfig.loginUid = lastUid.toString()

            config.setServiceSDKConfig(serviceConfig)
            val gslbConfig = GslbSDKConfig()
            // The safe cast leaves application null instead of throwing when the context is not an
            // Application.
            gslbConfig.application = RuntimeContext.sApplicationContext as? Application
            gslbConfig.shouldGslbPrintLog =
                RuntimeContext.sIsDebuggable || SystemUtils.isShowEnvSetting()
            gslbConfig.gslbAppId = "YOUR_GSLB_APP_ID"

            config.setGslbSDKConfig(gslbConfig)
            config.logDelegate = YyVoiceLogDelegate()

            (Axis.getService(ILivePlatformService::class.java))?.init(config)

            // Logs how long platform initialization took.
            MLog.info(
                "LiveComponentFactory",
                "coseasa " + (SystemClock.elapsedRealtime() - timestamp)
            )


        }
    }


}
