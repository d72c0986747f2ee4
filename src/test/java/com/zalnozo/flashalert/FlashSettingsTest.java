/*
 * Checks the flash settings screen and its call, SMS and battery dialogs by clicking real views
 * and reading back SharePreferenceUtils, view state, started intents and the shadow camera's
 * torch. A shared helper opens the screen with the intents it fired on start cleared, another does
 * the same with the master switch on and its permissions granted, and a third clicks a view and
 * reports the activity that click started. The dialog tests add a shadow camera "0" so the flash
 * thread has a torch to light. They then poll the torch and the live threads, because the flash
 * runs on its own thread and not on the main looper. stopFlash after each test ends any flash that
 * is still running.
 */
package com.zalnozo.flashalert;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalnozo.flashalert.activites.ChargeActivity;
import com.zalnozo.flashalert.activites.MainActivity;
import com.zalnozo.flashalert.alert.FlashManager;
import com.zalnozo.flashalert.dialog.BaterySettingDialog;
import com.zalnozo.flashalert.dialog.CallSettingDialog;
import com.zalnozo.flashalert.dialog.RateDialog;
import com.zalnozo.flashalert.dialog.SmsSettingDialog;
import com.zalnozo.flashalert.service.NotificationService;
import com.zalnozo.flashalert.service.PowerConnectListenService;
import com.zalnozo.flashalert.ultis.SharePreferenceUtils;
import com.zalnozo.flashnotification.R;

import dorritra.callscreen.utils.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flash settings screen (MainActivity) and its call, SMS and battery dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashSettingsTest {
    /**
     * The order matters: the permission request is compared against this array element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();
    private SharePreferenceUtils prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs = SharePreferenceUtils.getInstance(app);
    }

    @After
    public void stopFlash() {
        // Stops a flash thread a test left running, so it cannot switch the shared shadow torch
        // during the next test.
        if (FlashManager.instance != null) FlashManager.instance.stop();
    }

    /** The settings screen, with the intents it started while opening cleared. */
    private static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the activities started while the screen opened, so the next read of started
        // activities sees only what a later click started.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** The settings screen with flash on and its permissions granted. */
    private MainActivity openFlashOn() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        prefs.setFlashOnOff(true);
        return open();
    }

    private static String click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give their class name and link intents give their data URI, so a test
        // can compare either kind as one string; null means the click started nothing.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    private static String text(Object owner, int id) {
        // Works for a dialog or the main screen, since both look up views by id.
        View view = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((MainActivity) owner).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static ShadowCameraManager cameras() {
        return shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE));
    }

    private static void addCameras(String... ids) {
        for (String id : ids) cameras().addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    /** Whether camera "0" has its torch on; never set counts as off. */
    private static boolean torchOn() {
        try {
            return cameras().getTorchMode("0");
        } catch (NullPointerException neverSet) {
            return false;
        }
    }

    /** Waits up to 5 s for the flash thread to light the torch. */
    private static boolean torchLit() throws InterruptedException {
        // The sleep runs in the loop update, so the torch is checked before the first wait; 1000
        // rounds of 5 ms give the 5 s limit.
        for (int i = 0; i < 1000; i++, Thread.sleep(5)) {
            if (torchOn()) return true;
        }
        return false;
    }

    /** Waits up to 5 s for the flash thread to end. */
    private static boolean flashEnded() throws InterruptedException {
        for (int i = 0; i < 1000; i++, Thread.sleep(5)) {
            // The flash thread is found by scanning every live thread's stack for a frame
            // containing "FlashManager.run", so this depends on that method name.
            if (!Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.toString(stack).contains("FlashManager.run"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void masterSwitchAsksPermissionsThenStoresOnAndSwitchesAreStored() {
        MainActivity activity = open();
        // While the master switch is off the battery row is not clickable.
        assertFalse(activity.findViewById(R.id.rlBattery).isClickable());
        activity.findViewById(R.id.linearLayout1).performClick();
        // Clicking the master switch only asks for the two permissions; the flag stays off until
        // the result comes back granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertFalse(prefs.isFlashOnOff());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // A result of 0 is PERMISSION_GRANTED for both, which stores flash on and makes the
        // battery and call rows clickable.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, 0});
        assertTrue(prefs.isFlashOnOff());
        assertTrue(activity.findViewById(R.id.rlBattery).isClickable());
        assertTrue(activity.findViewById(R.id.rlCallOnOff).isClickable());

        activity.findViewById(R.id.ivCallOnOff).performClick();
        activity.findViewById(R.id.rlNomarlMode).performClick();
        activity.findViewById(R.id.rlVibrateMode).performClick();
        activity.findViewById(R.id.rlSilentMode).performClick();
        // Every one of these switches ends up off after a single click each, so the call switch
        // and all three mode switches started out on.
        assertFalse(prefs.isCall() || prefs.isNormalMode() || prefs.isVibrateMode() || prefs.isSilentMode());
        // Turning the call switch off also makes its settings row unclickable.
        assertFalse(activity.findViewById(R.id.rlCallOnOff).isClickable());
        activity.findViewById(R.id.ivSMSOnOff).performClick();
        assertTrue(prefs.isSMS());
        // Turning SMS on sends the user to the notification listener settings so the app can read
        // notifications.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());

        // Turning the switch off needs no permission step and makes the battery row unclickable
        // again.
        activity.findViewById(R.id.linearLayout1).performClick();
        assertFalse(prefs.isFlashOnOff());
        assertFalse(activity.findViewById(R.id.rlBattery).isClickable());
    }

    @Test
    public void deniedOrPartlyGrantedPermissionsLeaveFlashOff() {
        MainActivity activity = open();
        // -1 is PERMISSION_DENIED; both a full denial and a grant of only the camera must leave
        // everything off.
        for (int[] grants : new int[][]{{-1, -1}, {0, -1}}) {
            activity.findViewById(R.id.linearLayout1).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, grants);
            assertFalse(prefs.isFlashOnOff());
            assertFalse(((SwitchCompat) activity.findViewById(R.id.ivFlashOnOff)).isChecked());
            assertFalse(activity.findViewById(R.id.rlBattery).isClickable());
        }
    }

    @Test
    public void withFlashOffSmsTextsStayDisabledWhenANotificationServiceIsActive() {
        // A notification listener is connected first, so the disabled colour below comes from the
        // master switch being off and not from a missing listener.
        NotificationService service = NotificationFlashTest.connectedChoosingChat(app);
        try {
            MainActivity activity = open();
            int disabled = app.getResources().getColor(R.color.lollipop_light_text_disable);
            assertEquals(disabled, ((TextView) activity.findViewById(R.id.tvSMSOnOff)).getCurrentTextColor());
            assertEquals(disabled, ((TextView) activity.findViewById(R.id.tvSMSOnOff_2nd)).getCurrentTextColor());
        } finally {
            // Disconnected in finally so the connected listener cannot leak into other tests even
            // when an assertion fails.
            service.onListenerDisconnected();
        }
    }

    @Test
    public void dndSwitchAndTimesStoredAsHourTimes100PlusMinuteShownAsHHmm() {
        // Times are stored as hour times 100 plus minute, so 930 is shown as "09:30".
        prefs.setDNDStartTime(930);
        MainActivity activity = openFlashOn();
        assertEquals("09:30", text(activity, R.id.tv_DND_start_time));
        // The stop time was not set here, so "06:00" is the value the screen shows for an unset
        // stop time.
        assertEquals("06:00", text(activity, R.id.tv_DND_stop_time));
        // The time rows stay disabled until the DND switch is turned on.
        assertFalse(activity.findViewById(R.id.rl_DND_start).isEnabled());
        activity.findViewById(R.id.rlDNDSetting).performClick();
        assertTrue(prefs.isDNDOnOff());
        assertTrue(activity.findViewById(R.id.rl_DND_start).isEnabled());

        activity.findViewById(R.id.rl_DND_start).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(9, shadowOf(picker).getHourOfDay());
        assertEquals(30, shadowOf(picker).getMinute());
        // The picker opens at the stored 9:30; choosing 22:05 and confirming stores 22 * 100 + 5 =
        // 2205.
        picker.updateTime(22, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(2205, prefs.getDNDStartTime());
        assertEquals("22:05", text(activity, R.id.tv_DND_start_time));

        activity.findViewById(R.id.rl_DND_stop).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(0, 7);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Midnight plus 7 minutes stores 0 * 100 + 7 = 7 and is shown with leading zeros as
        // "00:07".
        assertEquals(7, prefs.getDNDStopTime());
        assertEquals("00:07", text(activity, R.id.tv_DND_stop_time));
    }

    @Test
    public void flashModuleChoiceOnlyWithMoreThanOneCamera() {
        addCameras("0");
        // With a single camera the module row is hidden, since there is nothing to choose.
        assertEquals(View.GONE, open().findViewById(R.id.rlFlashModule).getVisibility());
        // Cameras pile up on the same shadow manager, so after this there are two and a freshly
        // opened screen shows the row.
        addCameras("1");
        MainActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlFlashModule).getVisibility());
        assertEquals("Back camera", text(activity, R.id.tvFlashModule_2nd));
        activity.findViewById(R.id.rlFlashModule).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 is stored as module 2 and relabels the row "Both cameras".
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2, prefs.getFlashModule());
        assertEquals("Both cameras", text(activity, R.id.tvFlashModule_2nd));
    }

    @Test
    public void storeRowsChargingRowAndUninstallDialog() {
        // Installing a package under this name makes the screen offer its uninstall dialog as soon
        // as it opens.
        PackageInfo old = new PackageInfo();
        old.packageName = "com.zalnozo.flashalert";
        shadowOf(app.getPackageManager()).installPackage(old);
        MainActivity activity = open();
        Dialog uninstall = ShadowDialog.getLatestDialog();
        uninstall.findViewById(R.id.btUninstall).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.zalnozo.flashalert", delete.getDataString());
        // The uninstall button fires ACTION_DELETE for that package and dismisses the dialog.
        assertFalse(uninstall.isShowing());

        // Both store rows open a store page built from this prefix plus a package id.
        String store = "https://play.google.com/store/apps/details?id=";
        assertEquals(store + "com.zalnozo.premium.flashnotification", click(activity, R.id.rlVipUpgrade));
        assertEquals(store + "com.flashalerts.flashnotification", click(activity, R.id.container_new_version));
        // The remove-ads row starts no activity; it shows a dialog whose rate button opens the
        // premium store page instead.
        assertNull(click(activity, R.id.rlRemoveAds));
        ShadowDialog.getLatestDialog().findViewById(R.id.btRate).performClick();
        assertEquals(store + "com.zalnozo.premium.flashnotification", shadowOf(activity).getNextStartedActivity().getDataString());

        // The charging row opens the charge screen, turns its setting on and starts the
        // power-connect service, which then reacts to a power-connected broadcast as in
        // ChargeTest.
        assertEquals(ChargeActivity.class.getName(), click(activity, R.id.rlChargingScreen));
        assertTrue(DataUtils.getInstance(activity).isChargingScreen());
        Intent listener = shadowOf(activity).getNextStartedService();
        assertEquals(PowerConnectListenService.class.getName(), listener.getComponent().getClassName());
        Robolectric.buildService(PowerConnectListenService.class, listener).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertEquals(ChargeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callDialogStepsTestFlashesTorchAndOkSavesThenAsksRating() throws Exception {
        // A shadow camera "0" must exist so the test flash has a torch to switch.
        addCameras("0");
        MainActivity activity = openFlashOn();
        activity.findViewById(R.id.rlCallOnOff).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CallSettingDialog);
        // The dialog opens at 300 ms on-time before the seekbars below are moved.
        assertEquals("300 ms", text(dialog, R.id.call_setting_onlength_count));
        ((SeekBar) dialog.findViewById(R.id.call_setting_onlength_seekbar)).setProgress(3);
        ((SeekBar) dialog.findViewById(R.id.call_setting_offlength_seekbar)).setProgress(0);
        // Setting on-progress 3 shows 200 ms and off-progress 0 shows 50 ms; these are the values
        // OK saves.
        assertEquals("200 ms", text(dialog, R.id.call_setting_onlength_count));
        assertEquals("50 ms", text(dialog, R.id.call_setting_offlength_count));

        // Test starts the flash thread and relabels the button, and the torch is then polled
        // because it is lit off the main thread.
        dialog.findViewById(R.id.call_setting_bt_test).performClick();
        assertEquals("Stop test", text(dialog, R.id.call_setting_bt_test));
        assertTrue(torchLit());
        dialog.findViewById(R.id.call_setting_bt_test).performClick();
        assertEquals("Test", text(dialog, R.id.call_setting_bt_test));
        // The second click stops the flash, and the torch is only checked once the thread is gone,
        // so a final toggle cannot be missed.
        assertTrue(flashEnded());
        assertFalse(torchOn());

        // OK saves both lengths, closes the dialog and then shows the rate dialog.
        dialog.findViewById(R.id.call_setting_bt_ok).performClick();
        assertEquals(200, prefs.getCallOnLength());
        assertEquals(50, prefs.getCallOffLength());
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }

    @Test
    public void smsDialogSavesLengthsAndTimes() throws Exception {
        // Camera "0" is needed for the same reason as in the call dialog test.
        addCameras("0");
        MainActivity activity = openFlashOn();
        activity.findViewById(R.id.rlFlashSetting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SmsSettingDialog);
        // The repeat label shows 3 before any change, and times progress 4 is shown as 5 repeats.
        assertEquals("3 time(s)", text(dialog, R.id.sms_setting_times_count));
        ((SeekBar) dialog.findViewById(R.id.sms_setting_onlength_seekbar)).setProgress(1);
        ((SeekBar) dialog.findViewById(R.id.sms_setting_offlength_seekbar)).setProgress(2);
        ((SeekBar) dialog.findViewById(R.id.sms_setting_times_seekbar)).setProgress(4);
        assertEquals("5 time(s)", text(dialog, R.id.sms_setting_times_count));

        dialog.findViewById(R.id.sms_setting_bt_test).performClick();
        assertTrue(torchLit());
        dialog.findViewById(R.id.sms_setting_bt_test).performClick();
        assertTrue(flashEnded());
        assertFalse(torchOn());

        dialog.findViewById(R.id.sms_setting_bt_ok).performClick();
        // On-progress 1 saves 100 ms, off-progress 2 saves 150 ms and times progress 4 saves 5.
        assertEquals(100, prefs.getSMSOnLength());
        assertEquals(150, prefs.getSMSOffLength());
        assertEquals(5, prefs.getTimes());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void batteryDialogStepsOfFivePercentSavesAndRelabels() {
        MainActivity activity = openFlashOn();
        // The row shows 15% before any change.
        assertEquals("15%", text(activity, R.id.tvBatteryPercent));
        activity.findViewById(R.id.rlBattery).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BaterySettingDialog);
        ((SeekBar) dialog.findViewById(R.id.battery_setting_onlength_seekbar)).setProgress(16);
        // The seekbar moves in steps of five percent, so progress 16 gives 16 * 5 = 80.
        assertEquals("80 %", text(dialog, R.id.battery_setting_onlength_count));
        dialog.findViewById(R.id.battery_setting_bt_ok).performClick();
        assertEquals(80, prefs.getBattery());
        // After saving, the row takes the dialog's label format with a space before the percent
        // sign.
        assertEquals("80 %", text(activity, R.id.tvBatteryPercent));
        assertFalse(dialog.isShowing());
    }
}
