/*
 * Checks how the voice module starts under Robolectric. Each test boots MainActivity, wraps the
 * app's service manager so that every service lookup is logged in asked, and then moves the main
 * looper's clock on. The first test expects no room manager service at once, a lookup of the KTV
 * service by the three-second mark, and each of the six services bound to the class listed. The
 * second test marks the device as low on RAM and expects no KTV lookup within ten seconds.
 */
package com.yy.voice.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.yy.appbase.service.IServiceManager;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.hiyo.voice.base.channelvoice.IKtvLiveServiceExtend;
import com.yy.hiyo.voice.base.channelvoice.IMediaInfoService;
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService;
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatService;
import com.yy.hiyo.voice.base.roomvoice.IRoomManagerService;
import com.yy.hiyo.voice.base.voiceprogressbar.IProgressBarService;
import com.yy.voice.mediav1impl.MediaRoomService;
import com.yy.voice.officialvoice.VoiceChatServiceImpl;
import com.yy.voice.roomvoice.RoomVoiceController;
import com.yy.voice.yyvoicemanager.VoiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Records which services are asked for, then asks the app's own manager. */
    private final List<Class<?>> asked = new ArrayList<>();

    /**
     * The low-RAM flag is set after the activity's setup, so only work that runs later, once the
     * looper clock moves, can see it.
     */
    private void boot(boolean lowEndPhone) {
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setIsLowRamDevice(lowEndPhone);
        // The app's own manager is kept before the wrapper is installed, and the wrapper delegates
        // to it. Asking the proxy from inside the wrapper would reach the wrapper again.
        IServiceManager app = ServiceManagerProxy.getServiceManager();
        ServiceManagerProxy.setup(new IServiceManager() {
            @Override
            public <T> void setService(Class<T> cls, IServiceCreator<T> creator) {
                app.setService(cls, creator);
            }

            @Override
            public <T> T getService(Class<T> cls) {
                // Every lookup is logged, the test's own included. A check on asked must therefore
                // come before the test looks that class up itself, as the KTV check does.
                asked.add(cls);
                return app.getService(cls);
            }
        });
    }

    @Test
    public void startRegistersTheSixServicesAndCreatesTheKtvServiceEarly() {
        boot(false);
        assertNull("registered only after three seconds", ServiceManagerProxy.getService(IRoomManagerService.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("created at three seconds", asked.contains(IKtvLiveServiceExtend.class));

        assertTrue(ServiceManagerProxy.getService(IMediaRoomService.class) instanceof MediaRoomService);
        assertTrue(ServiceManagerProxy.getService(IKtvLiveServiceExtend.class) instanceof VoiceManager);
        assertTrue(ServiceManagerProxy.getService(IMediaInfoService.class) != null);
        assertTrue(ServiceManagerProxy.getService(IProgressBarService.class) != null);
        assertTrue(ServiceManagerProxy.getService(IRoomManagerService.class) instanceof RoomVoiceController);
        assertTrue(ServiceManagerProxy.getService(IVoiceChatService.class) instanceof VoiceChatServiceImpl);
    }

    @Test
    public void lowEndPhoneLeavesTheKtvServiceToFirstUse() {
        boot(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(asked.contains(IKtvLiveServiceExtend.class));
    }
}
