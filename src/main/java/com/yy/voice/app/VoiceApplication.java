/*
 * Bootstraps the process in one onCreate pass. The runtime context and account come first, then
 * the Environment and service manager, then the service registrations. Last comes the module
 * loader, whose later stages are posted at 3, 5 and 10 seconds. A message handler turns each
 * mic-notification message into a low-importance notification showing the channel id.
 */
package com.yy.voice.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.core.AbsSecondOrderModuleLoader;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.UserInfoModule;
import com.yy.appbase.kvomodule.module.UserInfoModuleImpl;
import com.yy.appbase.service.IServiceManager;
import com.yy.appbase.service.ServiceManager;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.SettingFlags;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.Environment;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.channel.base.ChannelCenterService;
import com.yy.hiyo.channel.base.IChannelCenterService;
import com.yy.hiyo.record.base.IRecordService;
import com.yy.hiyo.record.base.RecordService;
import com.yy.hiyo.videorecord.IVideoPlayService;
import com.yy.hiyo.videorecord.VideoPlayService;
import com.yy.voice.VoiceModuleLoader;

/**
 * The host app around the voice module: sets up the runtime, signs in the uid that the setting
 * KEY_LOGIN_UID gives (0 when none), registers the app-side services the module calls and runs
 * VoiceModuleLoader as the app's module loader does.
 */
public class VoiceApplication extends Application {
    public static final String KEY_LOGIN_UID = "key_login_uid";
    /** The id of the mic notification; RoomVoiceController cancels it under this id. */
    private static final int MIC_NOTIFICATION_ID = 10000;

    /**
     * Set only in onCreate and null before it; MainActivity reads it after the application has
     * been created.
     */
    private static Environment sEnvironment;

    public static Environment getEnvironment() {
        return sEnvironment;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so everything later in onCreate can reach the application context through
        // RuntimeContext.
        RuntimeContext.sApplicationContext = this;
        // The account is set before any service is created, so services built below see this uid.
        AccountUtil.setAccount(SettingFlags.getLongValue(KEY_LOGIN_UID), "");
        sEnvironment = new Environment(this);
        IServiceManager serviceManager = new ServiceManager(sEnvironment);
        // Set up before the registrations, so lookups through ServiceManagerProxy reach this
        // manager.
        ServiceManagerProxy.setup(serviceManager);
        // The channel module runs from the start, so it hears every channel info the server pushes.
        ChannelCenterService channels = new ChannelCenterService();
        // This factory returns the one instance built above on every call, while the two factories
        // below build a new object each time they are called.
        serviceManager.setService(IChannelCenterService.class, (env, mgr) -> channels);
        serviceManager.setService(IVideoPlayService.class, (env, mgr) -> new VideoPlayService(this));
        serviceManager.setService(IRecordService.class, (env, mgr) -> new RecordService(this));
        KvoModuleManager.registerModule(UserInfoModule.class, new UserInfoModuleImpl());
        MsgDispatcher.getInstance().registerMessage(BaseMsgDef.MIC_NOTIFYCATION_SHOW, msg -> {
            // String.valueOf turns a null msg.obj into the text "null" instead of throwing.
            showMicNotification(String.valueOf(msg.obj));
            return null;
        });

        AbsSecondOrderModuleLoader loader = new VoiceModuleLoader();
        // afterStartup runs right away on this thread; the delays of the three posted stages count
        // from here.
        loader.afterStartup();
        YYTaskExecutor.postToMainThread(loader::afterStartupThreeSecond, 3000);
        YYTaskExecutor.postToMainThread(loader::afterStartupFiveSecond, 5000);
        YYTaskExecutor.postToMainThread(loader::afterStartupTenSecond, 10000);
    }

    private void showMicNotification(String channelId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Run on every message; creating a channel whose id already exists updates that channel
        // and does not add a second one.
        manager.createNotificationChannel(new NotificationChannel("mic", "Mic", NotificationManager.IMPORTANCE_LOW));
        // The fixed id makes each new message replace the shown notification instead of stacking
        // another.
        manager.notify(MIC_NOTIFICATION_ID, new Notification.Builder(this, "mic")
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle("Mic on")
                .setContentText(channelId)
                .build());
    }
}
