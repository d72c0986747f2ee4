/*
 * Drives the charging screen, its setting switch and the power-connect service under Robolectric,
 * reading results back from views, the DataUtils charging-screen flag and the intents the shadows
 * record. The private helpers fake a battery broadcast, read a TextView's text and encode the
 * charge segments as a short string. The screen tests feed battery broadcasts into a live
 * ChargeActivity and check the labels and segments that follow. The service tests follow a real
 * sequence: enabling the setting starts the service, a power-connected broadcast then opens the
 * charge screen, and a STOP start command makes the service stop itself.
 */
package com.zalnozo.flashalert;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalnozo.flashalert.activites.ChargeActivity;
import com.zalnozo.flashalert.activites.ChargeSettingActivity;
import com.zalnozo.flashalert.service.PowerConnectListenService;
import com.zalnozo.flashnotification.R;

import dorritra.callscreen.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The charging screen and its setting with the power-connect service.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Sends a sticky-style battery broadcast with a fixed temperature of 315 and voltage of 4150
     * and the given level and status, so each test changes only level and status.
     */
    private static void battery(ChargeActivity activity, int level, int status) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4150).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        // The activity's receiver runs on the main looper, so the broadcast has no effect on the
        // views until the looper is idled here.
        ShadowLooper.idleMainLooper();
    }

    private static String text(ChargeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Encodes the three shimmer segments and the percent icon as four characters, in that order,
     * so one string comparison checks the whole charge display.
     */
    private static String segments(ChargeActivity activity) {
        int[] ids = {R.id.shimmer_view_container_1, R.id.shimmer_view_container_2, R.id.shimmer_view_container_3, R.id.iv_percent};
        StringBuilder state = new StringBuilder();
        for (int id : ids) {
            View view = activity.findViewById(id);
            // A hidden view gives '-', a visible view at full alpha gives '1', and a visible but
            // translucent view gives '.', so "11.1" means the first two segments and the icon are
            // full and the third is dimmed.
            state.append(view.getVisibility() != View.VISIBLE ? '-' : view.getAlpha() == 1f ? '1' : '.');
        }
        return state.toString();
    }

    @Test
    public void chargeScreenShowsClockAndBatteryAndSettingsDisables() throws Exception {
        DataUtils.getInstance(app).setChargingScreen(true);
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        battery(activity, 85, BatteryManager.BATTERY_STATUS_CHARGING);
        // The clock text is filled in after other tasks have run, so this polls up to 50 rounds of
        // waitForTasks until it is no longer empty rather than waiting a fixed time.
        for (int i = 0; i < 50 && text(activity, R.id.tvTime).isEmpty(); i++) LaunchTest.waitForTasks();
        assertTrue(text(activity, R.id.tvTime).matches("\\d\\d:\\d\\d"));
        // The expected date is formatted with the default locale at run time, so it matches only
        // when the screen uses the same pattern and locale.
        assertEquals(new SimpleDateFormat("EEE, d MMMM").format(new Date()), text(activity, R.id.tvDate));
        assertEquals("85%", text(activity, R.id.tv_percent));
        assertEquals(85, ((ProgressBar) activity.findViewById(R.id.progressBarBattery)).getProgress());
        // The temperature extra is in tenths of a degree, so 315 becomes 31.5 and is shown cut to
        // "31°C"; the voltage extra is in millivolts, so 4150 becomes "4.15V".
        assertEquals("31°C", text(activity, R.id.tvBatteryStatus1));
        assertEquals("4.15V", text(activity, R.id.tvBatteryStatus2));
        assertEquals("Over Heat", text(activity, R.id.tvBatteryStatus3));
        // At 85% while charging, the first two segments are full and the third is dimmed, giving
        // "11.1".
        assertEquals("11.1", segments(activity));

        // The settings button opens a dialog whose negative button turns the charging screen off
        // and closes the activity.
        activity.findViewById(R.id.bt_setting_container).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(DataUtils.getInstance(app).isChargingScreen());
        assertTrue(activity.isFinishing());

        // A second activity is built because the first is already finishing, and the close button
        // has to be checked on a live one.
        ChargeActivity other = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        other.findViewById(R.id.bt_close_container).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void segmentsFollowLevelAndChargingStatus() {
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // Going from 50% to 95% fills every segment, a full status keeps them full, and
        // discharging dims all three and hides the percent icon, which gives "...-".
        battery(activity, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("1..1", segments(activity));
        battery(activity, 95, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("1111", segments(activity));
        battery(activity, 100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("1111", segments(activity));
        battery(activity, 95, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("...-", segments(activity));
    }

    @Test
    public void settingSwitchSavesAndServiceOpensChargeScreenOnPower() {
        // The activity is started with an explicit intent, as the app would start it.
        ChargeSettingActivity activity = Robolectric.buildActivity(ChargeSettingActivity.class,
                new Intent(app, ChargeSettingActivity.class)).setup().get();
        SwitchCompat checkbox = activity.findViewById(R.id.setting_charge_checkbox);
        activity.findViewById(R.id.setting_charge_container).performClick();
        assertTrue(checkbox.isChecked());
        assertTrue(DataUtils.getInstance(app).isChargingScreen());
        // Turning the setting on must also start the listener service; the recorded intent is kept
        // and reused below to start the service.
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(PowerConnectListenService.class.getName(), start.getComponent().getClassName());

        ServiceController<PowerConnectListenService> service =
                Robolectric.buildService(PowerConnectListenService.class, start).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        // The service opens the charge screen from the application context, so the started
        // activity is read from the application's shadow rather than the settings activity's.
        Intent charge = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());

        activity.findViewById(R.id.setting_charge_checkbox_container).performClick();
        assertFalse(checkbox.isChecked());
        assertFalse(DataUtils.getInstance(app).isChargingScreen());
        // Turning the setting off does not stop the service directly: it sends one more start
        // command that carries the "STOP" extra.
        Intent stop = shadowOf(activity).getNextStartedService();
        assertTrue(stop.getBooleanExtra("STOP", false));
        service.withIntent(stop).startCommand(0, 2);
        // Delivering that STOP command is what makes the service call stopSelf.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void powerConnectedWhileSettingOffOpensNothing() {
        // The charging-screen setting is never turned on in this test, so a power-connected
        // broadcast must not start any activity.
        ServiceController<PowerConnectListenService> service =
                Robolectric.buildService(PowerConnectListenService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The service is destroyed so its receiver does not stay registered after the test.
        service.destroy();
    }
}
