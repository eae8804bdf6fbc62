package com.yy.voice.app;

import android.os.Looper;

import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.hiyo.voice.base.channelvoice.IKtvLiveServiceExtend;
import com.yy.hiyo.voice.base.channelvoice.IMediaInfoService;
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService;
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatService;
import com.yy.hiyo.voice.base.roomvoice.IRoomManagerService;
import com.yy.hiyo.voice.base.voiceprogressbar.IProgressBarService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): boots VoiceApplication and MainActivity under Robolectric, lets the module loader's
 * 3, 5 and 10 second steps run, and prints each service the module registered with the class created for it.
 * Run it with: mvn -q test -Dtest=StartVoiceModule
 */
@RunWith(RobolectricTestRunner.class)
public class StartVoiceModule {
    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Ten seconds of clock lets the loader's 3, 5 and 10 second steps all run before the
        // lookups.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Class<?>[] services = {IMediaRoomService.class, IKtvLiveServiceExtend.class, IMediaInfoService.class,
                IProgressBarService.class, IRoomManagerService.class, IVoiceChatService.class};
        // Prints rather than asserts; a service that is absent shows as "not registered" and the
        // loop goes on.
        for (Class<?> service : services) {
            Object impl = ServiceManagerProxy.getService(service);
            System.out.println(service.getSimpleName() + " -> " + (impl == null ? "not registered" : impl.getClass().getName()));
        }
    }
}
