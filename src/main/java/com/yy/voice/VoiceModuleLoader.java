/*
 * Registers factories for the voice module's services with the shared service manager in two
 * startup stages. The first stage binds the media room, KTV live extension, media info and
 * progress bar interfaces. The second binds the room voice and offline voice chat interfaces, then
 * fetches the KTV live extension early unless the check on PageResponse returns true. Each creator
 * gets the environment and the manager, but only the media room, KTV and room voice
 * implementations use the environment. The five- and ten-second stages do nothing.
 */
package com.yy.voice;

import com.yy.appbase.core.AbsSecondOrderModuleLoader;
import com.yy.appbase.service.IServiceManager;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.tmp.PageResponse;
import com.yy.framework.core.Environment;
import com.yy.hiyo.voice.base.channelvoice.IKtvLiveServiceExtend;
import com.yy.hiyo.voice.base.channelvoice.IMediaInfoService;
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService;
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatService;
import com.yy.hiyo.voice.base.roomvoice.IRoomManagerService;
import com.yy.hiyo.voice.base.voiceprogressbar.IProgressBarService;
import com.yy.hiyo.voice.base.voiceprogressbar.KtvProgressBarService;
import com.yy.voice.mediav1impl.MediaRoomService;
import com.yy.voice.officialvoice.VoiceChatServiceImpl;
import com.yy.voice.roomvoice.RoomVoiceController;
import com.yy.voice.yyvoicemanager.MediaInfoServiceImpl;
import com.yy.voice.yyvoicemanager.VoiceManager;

public class VoiceModuleLoader extends AbsSecondOrderModuleLoader {
    @Override
    public void afterStartup() {
        // The creator runs only when the manager asks for the service, so registering costs
        // nothing until first use.
        ServiceManagerProxy.getServiceManager().setService(IMediaRoomService.class, new IServiceManager.IServiceCreator<IMediaRoomService>(){

            @Override
            public IMediaRoomService createService(Environment baseEnv, IServiceManager serviceMgr) {
                return new MediaRoomService(baseEnv);
            }
        });
        // The early fetch at the end of afterStartupThreeSecond asks for this interface, so it
        // expects this registration to be in place already.
        ServiceManagerProxy.getServiceManager().setService(IKtvLiveServiceExtend.class, new IServiceManager.IServiceCreator<IKtvLiveServiceExtend>(){

            @Override
            public IKtvLiveServiceExtend createService(Environment baseEnv, IServiceManager serviceMgr) {
                return new VoiceManager(baseEnv);
            }
        });
        ServiceManagerProxy.getServiceManager().setService(IMediaInfoService.class, new IServiceManager.IServiceCreator<IMediaInfoService>(){

            @Override
            public IMediaInfoService createService(Environment baseEnv, IServiceManager serviceMgr) {
                return new MediaInfoServiceImpl();
            }
        });
        ServiceManagerProxy.getServiceManager().setService(IProgressBarService.class, new IServiceManager.IServiceCreator<IProgressBarService>(){

            @Override
            public IProgressBarService createService(Environment baseEnv, IServiceManager serviceMgr) {
                return new KtvProgressBarService();
            }
        });
    }

    @Override
    public void afterStartupThreeSecond() {
        ServiceManagerProxy.getServiceManager().setService(IRoomManagerService.class, new IServiceManager.IServiceCreator<IRoomManagerService>(){

            @Override
            public IRoomManagerService createService(Environment baseEnv, IServiceManager serviceMgr) {
                return new RoomVoiceController(baseEnv);
            }
        });
        ServiceManagerProxy.getServiceManager().setService(IVoiceChatService.class,new IServiceManager.IServiceCreator<IVoiceChatService>(){

            @Override
            public IVoiceChatService createService(Environment baseEnv, IServiceManager serviceMgr) {
                return new VoiceChatServiceImpl();
            }
        });
        // The check is called with argument 1; the early fetch happens only when it returns false.
        if (!PageResponse.isHitLowPhoneBusinessOpEnable(1)) {
            // fetching the service creates it ahead of first use
            ServiceManagerProxy.getServiceManager().getService(IKtvLiveServiceExtend.class);
        }
    }

    /**
     * Left empty: this module has no work for the five-second stage.
     */
    @Override
    public void afterStartupFiveSecond() {
    }

    /**
     * Left empty: this module has no work for the ten-second stage.
     */
    @Override
    public void afterStartupTenSecond() {
    }
}
