/*
 * Checks FlashManager.canFlash one rule at a time with the master switch on, and checks
 * FlashManager.isInWindow directly. Each rule is set to deny and then to allow, so a rule that
 * always gave the same answer would fail.
 */
package com.zalnozo.flashalert.alert;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;

import com.zalnozo.flashalert.TestSupport;
import com.zalnozo.flashalert.ultis.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The flash rules shared by the call and notification flashes: each rule allows and denies.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashRulesTest {
    private Application app;
    private SharePreferenceUtils prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = SharePreferenceUtils.getInstance(app);
        // With the master switch on, the defaults alone allow flashing, as the first check shows.
        prefs.setFlashOnOff(true);
    }

    @Test
    public void masterSwitchAndRingerModeSwitches() {
        assertTrue(FlashManager.canFlash(app));
        prefs.setFlashOnOff(false);
        assertFalse(FlashManager.canFlash(app));
        prefs.setFlashOnOff(true);

        AudioManager audio = app.getSystemService(AudioManager.class);
        int[] modes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT};
        for (int mode : modes) {
            audio.setRingerMode(mode);
            // Enabling only the two modes the ringer is not in denies, and enabling only its own
            // mode allows. For vibrate: normal and silent on denies, while vibrate alone on
            // allows.
            setModes(mode != AudioManager.RINGER_MODE_NORMAL, mode != AudioManager.RINGER_MODE_VIBRATE,
                    mode != AudioManager.RINGER_MODE_SILENT);
            assertFalse("mode " + mode, FlashManager.canFlash(app));
            setModes(mode == AudioManager.RINGER_MODE_NORMAL, mode == AudioManager.RINGER_MODE_VIBRATE,
                    mode == AudioManager.RINGER_MODE_SILENT);
            assertTrue("mode " + mode, FlashManager.canFlash(app));
        }
    }

    private void setModes(boolean normal, boolean vibrate, boolean silent) {
        prefs.setNormalMode(normal);
        prefs.setVibrateMode(vibrate);
        prefs.setSilentMode(silent);
    }

    @Test
    public void batteryAtOrAboveThreshold() {
        prefs.setBattery(30);
        // Level over scale: 58 of 200 is 29 percent, below the 30 threshold; 60 of 200 is exactly
        // 30 and allows.
        battery(58, 200);
        assertFalse(FlashManager.canFlash(app));
        battery(60, 200);
        assertTrue(FlashManager.canFlash(app));
    }

    private void battery(int level, int scale) {
        // Sent sticky, the way the system keeps the latest battery state, so a later read of that
        // state sees this level.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    @Test
    public void doNotDisturbWindow() {
        prefs.setDNDStartTime(0);
        // Times are hours and minutes as hhmm; 0 to 2400 covers the whole day, but it only blocks
        // once DND is on.
        prefs.setDNDStopTime(2400);
        assertTrue(FlashManager.canFlash(app));
        prefs.setDNDOnOff(true);
        assertFalse(FlashManager.canFlash(app));
        // Start 2400 and stop 0 cross midnight, yet no hhmm time is at or after 2400 or before 0,
        // so the window is empty and flashing is allowed.
        prefs.setDNDStartTime(2400);
        prefs.setDNDStopTime(0);
        assertTrue(FlashManager.canFlash(app));

        // 22:00 to 06:00 crosses midnight; the start is inside, the stop outside.
        assertTrue(FlashManager.isInWindow(2200, 2200, 600));
        assertTrue(FlashManager.isInWindow(2359, 2200, 600));
        assertTrue(FlashManager.isInWindow(0, 2200, 600));
        assertTrue(FlashManager.isInWindow(559, 2200, 600));
        assertFalse(FlashManager.isInWindow(600, 2200, 600));
        assertFalse(FlashManager.isInWindow(1200, 2200, 600));
        assertFalse(FlashManager.isInWindow(2159, 2200, 600));
        // Within one day: 13:00 to 14:30.
        assertTrue(FlashManager.isInWindow(1300, 1300, 1430));
        // The stop is outside the window here too, and a minute before the start is outside.
        assertFalse(FlashManager.isInWindow(1430, 1300, 1430));
        assertFalse(FlashManager.isInWindow(1259, 1300, 1430));
    }
}
