/*
 * Handles two broadcasts: an outgoing-call broadcast only records the dialled number, and a
 * phone-state broadcast drives a small state machine over IDLE, RINGING and OFFHOOK. The static
 * fields carry one call across broadcasts: the last state, whether it rang first, when it started
 * and its number, which is cleared again at IDLE. RINGING starts the flash and the overlay
 * service, OFFHOOK and IDLE stop both, and IDLE also opens the after-call screen with the call's
 * type, start and length.
 */
package dorritra.callscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.zalnozo.flashalert.alert.FlashManager;
import com.zalnozo.flashalert.ultis.SharePreferenceUtils;

import dorritra.callscreen.activities.CallAssisActivity;
import dorritra.callscreen.service.CallScreenService;
import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.DataUtils;
import dorritra.callscreen.utils.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Follows the phone state for the three things that hang on a call: the call flash while it rings,
 * the incoming-call screen while it rings, and the after-call screen when it ends. Broadcasts come
 * one at a time, so what a call has shown so far is kept in static fields.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Starts at IDLE, so the first RINGING or OFFHOOK broadcast counts as a change.
     */
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    /**
     * True for a call that rang before going off hook; it tells an incoming call from an outgoing
     * one on the after-call screen.
     */
    private static boolean isIncoming;
    /**
     * Wall-clock milliseconds of the latest RINGING or OFFHOOK, so an answered call is timed from
     * the pick-up and a missed call by its ringing.
     */
    private static long callStart;
    /**
     * The current call's number, taken from either broadcast; null between calls.
     */
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        // An outgoing call only leaves its number here; state changes are left to the phone-state
        // broadcasts.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (state == null) {
            return;
        }
        // A state may come twice (Android 9+ sends it with and without the number, in either
        // order): a repeat only brings the number, and an ended call's repeated IDLE not even that.
        if (number != null && !(TelephonyManager.EXTRA_STATE_IDLE.equals(state) && state.equals(lastState))) {
            savedNumber = number;
        }
        // Example: RINGING without a number, then RINGING with 555; the second is a repeat, so it
        // only saves 555 and sends it again to the overlay service, which puts it on the view it
        // already shows.
        if (state.equals(lastState)) {
            if (number != null && TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                showCallScreen(context, savedNumber);
            }
            return;
        }
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            isIncoming = true;
            callStart = System.currentTimeMillis();
            startCallFlash(context);
            showCallScreen(context, savedNumber);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // OFFHOOK straight after RINGING is an answered incoming call and keeps isIncoming;
            // OFFHOOK after IDLE is an outgoing call.
            if (!TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
                isIncoming = false;
            }
            callStart = System.currentTimeMillis();
            // Answering or dialling ends the ringing, so the flash and the overlay stop here.
            endRinging(context);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            endRinging(context);
            // RINGING then IDLE is a missed call; otherwise the call went off hook and isIncoming
            // decides, so IDLE, OFFHOOK, IDLE gives CALL_OUT.
            int callType = TelephonyManager.EXTRA_STATE_RINGING.equals(lastState) ? Constant.CALL_TYPE.CALL_MISS
                    : isIncoming ? Constant.CALL_TYPE.CALL_IN : Constant.CALL_TYPE.CALL_OUT;
            showAfterCall(context, callType);
            // Cleared only after showAfterCall has read it, so the next call never inherits this
            // number.
            savedNumber = null;
        }
        // Saved last, since every branch above compares against the previous state.
        lastState = state;
    }

    private static void startCallFlash(Context context) {
        SharePreferenceUtils preferences = SharePreferenceUtils.getInstance(context);
        // Flashes only when the call flash is switched on and FlashManager reports the device can
        // flash.
        if (preferences.isCall() && FlashManager.canFlash(context)) {
            // A running loop, such as a notification flash, goes on with the call lengths until stop().
            FlashManager flash = FlashManager.getInstance(context, preferences.getCallOnLength(),
                    preferences.getCallOffLength(), 0, false);
            // Checking isRunning keeps the loop on one thread: an already running loop is left to
            // carry on rather than started a second time.
            if (!flash.isRunning()) {
                new Thread(flash).start();
            }
        }
    }

    /**
     * The overlay shows while the call rings when the call screen is on and may draw over other
     * apps, unless this app is the phone app and so shows its own in-call screen (Android 9+).
     */
    private static void showCallScreen(Context context, String number) {
        if (!DataUtils.getInstance(context).getBoolean(Constant.DataKey.KEY_IS_CALL_SCREEN, false)
                || !PermissionUtils.checkDrawOverlays(context) || isDefaultPhoneApp(context)) {
            return;
        }
        Intent service = new Intent(context, CallScreenService.class);
        service.putExtra(Constant.EXTRA_KEY.NUMBER, number);
        context.startService(service);
    }

    /**
     * Before Android 9 this always reports false, so the overlay is never suppressed there; a
     * missing TelecomManager also counts as not the default.
     */
    static boolean isDefaultPhoneApp(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecomManager != null && context.getPackageName().equals(telecomManager.getDefaultDialerPackage());
    }

    private static void endRinging(Context context) {
        // Runs at OFFHOOK and again at IDLE, so for an answered call the second run finds the
        // flash and the service already stopped.
        FlashManager.getInstance(context).stop();
        context.stopService(new Intent(context, CallScreenService.class));
    }

    private static void showAfterCall(Context context, int callType) {
        // On unless switched off: the default here is true, unlike the call screen's false.
        if (!DataUtils.getInstance(context).getBoolean(Constant.DataKey.KEY_IS_CALL_ASSIST, true)) {
            return;
        }
        // Whole seconds since callStart; 125 s formats as 02:05, and minutes are not capped, so
        // 3700 s gives 61:40.
        long duration = (System.currentTimeMillis() - callStart) / 1000;
        Intent intent = new Intent(context, CallAssisActivity.class);
        // Needed to start an activity from a receiver's context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Constant.EXTRA_KEY.NUMBER, savedNumber);
        intent.putExtra(Constant.EXTRA_KEY.CALL_TYPE, callType);
        // The start time as hours and minutes on a 24-hour clock.
        intent.putExtra(Constant.EXTRA_KEY.CALL_START, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(callStart)));
        intent.putExtra(Constant.EXTRA_KEY.CALL_TIME, String.format(Locale.US, "%02d:%02d", duration / 60, duration % 60));
        context.startActivity(intent);
    }
}
