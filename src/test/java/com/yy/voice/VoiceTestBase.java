package com.yy.voice;

import android.app.Activity;
import android.os.Looper;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.voice.app.MainActivity;
import com.yy.voice.yyvoicemanager.TaskDispatcher;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tv.athena.live.standin.RemoteSide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Boots the app as Android does (VoiceApplication, then MainActivity), runs the module loader's
 * three-second step and gives the tests ways to let the main looper and the voice task thread settle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VoiceTestBase {
    protected Activity activity;

    @Before
    public void bootApp() {
        // Reset before the activity is built, so the app's own start-up already meets the reset
        // remote side.
        RemoteSide.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of clock let the module loader's three-second step register its services
        // before any test body runs.
        idleFor(3000);
    }

    protected static <T> T service(Class<T> cls) {
        return ServiceManagerProxy.getService(cls);
    }

    protected static void signIn(long uid) {
        AccountUtil.setAccount(uid, "token" + uid);
        settle();
    }

    /** Runs what is due on the voice task thread and the main looper, until both are quiet. */
    protected static void settle() {
        // A fixed five rounds, not a check for quiet: work on one side can post more work to the
        // other, and each round drains one hop.
        for (int i = 0; i < 5; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // The latch task is queued behind what the voice thread already holds, so its
            // count-down means that earlier work has run.
            TaskDispatcher.INSTANCE.post(done::countDown);
            try {
                // The result is ignored: after 5 s without the latch the round goes on without
                // failing.
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the clock on by ms (delayed tasks of every looper fall due), then settles. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Settles until the condition holds (for work on background pool threads), failing after 5 s. */
    protected static void await(String what, BooleanSupplier condition) {
        // Wall-clock time, because the condition waits on pool threads that the looper's paused
        // clock does not drive.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Fails only while the condition is still false, so a condition that turns true on the
            // last settle still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settle();
        }
    }
}
