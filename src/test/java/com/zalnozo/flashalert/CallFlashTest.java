/*
 * Three Robolectric tests drive PhoneStateReceiver through CallScreenTest.phone and watch the
 * torch through Torch, a torch callback on a shadow camera "0". The first checks that both
 * switches gate the call flash and that the on and off lengths are kept; the second that a call
 * arriving during a running notification flash takes over that loop with the call lengths; the
 * third that a loop stopped mid-cycle leaves the running flag to a new run. Each test ends by
 * stopping the loop and joining its thread.
 */
package com.zalnozo.flashalert;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;

import com.zalnozo.flashalert.alert.FlashManager;
import com.zalnozo.flashalert.service.NotificationService;
import com.zalnozo.flashalert.ultis.SharePreferenceUtils;

import dorritra.callscreen.CallScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static dorritra.callscreen.CallScreenTest.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ringing call flashes the torch at the saved call lengths until it is answered. The
 * flash thread's SystemClock.sleep only moves Robolectric's clock on, so the torch changes are
 * timed on that clock and the test waits in real time for them.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {

    /**
     * Runs before each test, since PhoneStateReceiver keeps the call's state in static fields that
     * would otherwise carry over.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        CallScreenTest.resetReceiver();
    }

    @Test
    public void ringingCallFlashesAtCallLengthsUntilAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Torch torch = Torch.install(app);
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
        prefs.setCallOnLength(150);
        prefs.setCallOffLength(250);

        // The first ring comes before setFlashOnOff(true), the second with the master switch on
        // but the call switch off; neither may touch the torch.
        phone(EXTRA_STATE_RINGING, "555");
        phone(EXTRA_STATE_IDLE, null);
        prefs.setFlashOnOff(true);
        prefs.setCall(false);
        phone(EXTRA_STATE_RINGING, "555");
        phone(EXTRA_STATE_IDLE, null);
        // Gives a wrongly started flash thread time to change the torch before the check.
        Thread.sleep(100);
        assertEquals("master or call switch off", 0, torch.await(0).size());

        prefs.setCall(true);
        phone(EXTRA_STATE_RINGING, "555");
        List<long[]> events = torch.await(4);
        // On at 0, off after the 150 ms on-length, on again after the 250 ms off-length at 400,
        // and off at 550.
        long[] expected = {0, 150, 400, 550};
        for (int i = 0; i < 4; i++) {
            // 1 - i % 2 expects on, off, on, off.
            assertEquals(1 - i % 2, events.get(i)[1]);
            assertEquals(expected[i], events.get(i)[0] - events.get(0)[0]);
        }

        // Answering must stop the loop: its thread ends and the torch is left off.
        phone(EXTRA_STATE_OFFHOOK, null);
        torch.thread.join(5000);
        assertFalse(torch.thread.isAlive());
        assertFalse(shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0"));
    }

    @Test
    public void callRingingDuringNotificationFlashTakesTheTorchUntilAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Torch torch = Torch.install(app);
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
        prefs.setFlashOnOff(true);
        prefs.setSMS(true);
        prefs.setTimes(1);
        prefs.setCallOnLength(150);
        prefs.setCallOffLength(250);
        NotificationService service = NotificationFlashTest.connectedChoosingChat(app);

        // Holds the notification flash's thread inside its first torch change, so the call arrives
        // mid-loop with the torch already on.
        CountDownLatch gate = new CountDownLatch(1);
        torch.gate = gate;
        service.onNotificationPosted(NotificationFlashTest.posted("com.chat"));
        // Waits until that first change has really happened before the phone rings.
        torch.await(1);
        phone(EXTRA_STATE_RINGING, "555");
        // Released only after RINGING has set the call lengths on the shared instance, without
        // starting a second thread.
        gate.countDown();
        List<long[]> events = torch.await(8);
        for (int i = 0; i < 8; i++) {
            assertEquals(1 - i % 2, events.get(i)[1]);
            // Each flash takes 400 ms (150 on, 250 off), giving 0, 150, 400, 550, 800 and so on;
            // even the first on, begun for the notification, lasts the call's 150 ms, and the loop
            // keeps going for all eight changes.
            assertEquals(i / 2 * 400 + i % 2 * 150, events.get(i)[0] - events.get(0)[0]);
        }

        phone(EXTRA_STATE_OFFHOOK, null);
        torch.thread.join(5000);
        assertFalse(torch.thread.isAlive());
        assertFalse(shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0"));
    }

    @Test
    public void loopStoppedInItsCycleLeavesTheTorchToTheNextRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Torch torch = Torch.install(app);
        // Call lengths are given straight to FlashManager, without the receiver.
        FlashManager flash = FlashManager.getInstance(app, 150, 250, 0, false);
        CountDownLatch gate = new CountDownLatch(1);
        torch.gate = gate;
        Thread first = new Thread(flash);
        first.start();
        torch.await(1);
        // Stopped while the first thread is blocked in its first torch change, then a second run
        // starts on the same instance before the first has noticed the stop.
        flash.stop();
        Thread next = new Thread(flash);
        next.start();
        while (!flash.isRunning()) Thread.sleep(1);
        gate.countDown();
        try {
            // The first thread must end without clearing the running flag that the second run set.
            first.join(5000);
            assertFalse(first.isAlive());
            assertTrue(flash.isRunning());
        } finally {
            // Stops the second loop even when an assertion fails, so its thread does not outlive
            // the test.
            flash.stop();
        }
        next.join(5000);
        assertFalse(next.isAlive() || flash.isRunning());
    }

    /**
     * Records the first torch changes on Robolectric's clock (time, 1 on / 0 off), and the
     * flashing thread, which waits in its first change while a gate is set.
     */
    static class Torch extends CameraManager.TorchCallback {
        final List<long[]> events = new ArrayList<>();
        /**
         * The thread that made the latest torch change, that is the flashing thread, which the
         * tests join.
         */
        volatile Thread thread;
        /**
         * One-shot: the next torch change takes it and blocks on it for at most 5 s.
         */
        volatile CountDownLatch gate;

        static Torch install(Context context) {
            CameraManager cameras = context.getSystemService(CameraManager.class);
            shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
            Torch torch = new Torch();
            cameras.registerTorchCallback(torch, null);
            return torch;
        }

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            // Recording and notifyAll happen under the lock that await waits on; only the first
            // eight changes are kept.
            synchronized (this) {
                thread = Thread.currentThread();
                if (events.size() < 8) events.add(new long[]{SystemClock.uptimeMillis(), enabled ? 1 : 0});
                notifyAll();
            }
            // The gate is taken and cleared outside the lock, so await can still run while the
            // flashing thread blocks, and only one change ever waits on a given gate.
            CountDownLatch held = gate;
            gate = null;
            if (held != null) {
                try {
                    held.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        }

        synchronized List<long[]> await(int count) throws InterruptedException {
            // Polls for up to 100 × 50 ms, about 5 s of real time, and returns whatever has come
            // by then; the copy keeps later changes from altering the list the test reads.
            for (int i = 0; i < 100 && events.size() < count; i++) wait(50);
            return new ArrayList<>(events);
        }
    }
}
