/*
 * Drives NotificationService directly under Robolectric. The chosen-apps list is written to
 * preferences before the listener connects, notifications are posted by hand, and the flash events
 * are read back from CallFlashTest.Torch. Only a notification from the chosen package flashes, and
 * only while the SMS switch is on. Each of the saved times is an on period of the SMS on length
 * followed by an off period of the SMS off length.
 */
package com.zalnozo.flashalert;

import android.app.Application;
import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.google.gson.Gson;
import com.zalnozo.flashalert.datamodel.ApplicationInfo;
import com.zalnozo.flashalert.service.NotificationService;
import com.zalnozo.flashalert.ultis.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A notification from an app chosen in ManageAppActivity flashes the saved SMS lengths the
 * saved number of times; one from another app does not.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationFlashTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void chosenAppFlashesSmsLengthsAndTimes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CallFlashTest.Torch torch = CallFlashTest.Torch.install(app);
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
        prefs.setFlashOnOff(true);
        prefs.setSMSOnLength(100);
        prefs.setSMSOffLength(50);
        prefs.setTimes(2);
        NotificationService service = connectedChoosingChat(app);

        // Another package never flashes, and the chosen one does not flash while the SMS switch is
        // off; the sleep gives any wrong flash time to be recorded before the empty check.
        service.onNotificationPosted(posted("com.other"));
        prefs.setSMS(false);
        service.onNotificationPosted(posted("com.chat"));
        Thread.sleep(100);
        assertEquals(0, torch.await(0).size());

        prefs.setSMS(true);
        service.onNotificationPosted(posted("com.chat"));
        // Waits for the first event, then for the flashing thread to end, so all events are in
        // before they are counted.
        torch.await(1);
        torch.thread.join(5000);
        List<long[]> events = torch.await(0);
        assertEquals(4, events.size());
        long start = events.get(0)[0];
        // Two times at 100 on and 50 off give on at 0, off at 100, on at 150 and off at 250; the
        // second value of each event alternates 1, 0, 1, 0.
        long[] expected = {0, 100, 150, 250};
        for (int i = 0; i < 4; i++) {
            assertEquals(1 - i % 2, events.get(i)[1]);
            assertEquals(expected[i], events.get(i)[0] - start);
        }
    }

    /** The listener as it connects, with "com.chat" the one chosen app. */
    static NotificationService connectedChoosingChat(Application app) {
        // Saved with commit so it is written before the service connects on the next lines.
        app.getSharedPreferences("data1", 0).edit().putString("apps_list2",
                new Gson().toJson(Collections.singletonList(new ApplicationInfo("Chat", "com.chat")))).commit();
        NotificationService service = Robolectric.setupService(NotificationService.class);
        service.onListenerConnected();
        return service;
    }

    static StatusBarNotification posted(String pkg) {
        return new StatusBarNotification(pkg, pkg, 1, null, 10001, 0, new Notification(),
                Process.myUserHandle(), null, 0);
    }
}
