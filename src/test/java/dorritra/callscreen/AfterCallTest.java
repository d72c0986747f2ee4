/*
 * Replays phone-state broadcasts through PhoneStateReceiver and checks the CallAssisActivity
 * intent it starts when a call goes idle. That intent carries the number, a call_type of 1 for
 * answered, 2 for outgoing or 3 for missed, and the mm:ss duration. Each test first sets the
 * receiver's static last state back to idle. The after-call screen is then built from that intent
 * and its buttons are tried.
 */
package dorritra.callscreen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.zalnozo.flashalert.TestSupport;
import com.zalnozo.flashnotification.R;

import dorritra.callscreen.activities.CallAssisActivity;
import dorritra.callscreen.receiver.PhoneStateReceiver;
import dorritra.callscreen.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * When a call ends, the receiver opens CallAssisActivity with what it saw of the call.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterCallTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Clears the receiver's remembered state so a call left open by another test does not turn
        // the first broadcast here into a change from it.
        CallScreenTest.resetReceiver();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void answeredCallShowsTypeStartAndDuration() throws Exception {
        // Only 555 resolves, to Alice, and only once READ_CONTACTS is granted.
        Robolectric.setupContentProvider(CallScreenTest.Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Android 9+ sends each state twice, with and without the number, in either order.
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_RINGING, null);
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_RINGING, "555");
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "555");
        // The call start is moved 65 seconds back after the first OFFHOOK, so the duplicate
        // OFFHOOK that follows must not reset it; 65 seconds shows as 01:05.
        long start = System.currentTimeMillis() - 65_000;
        Field callStart = PhoneStateReceiver.class.getDeclaredField("callStart");
        callStart.setAccessible(true);
        callStart.set(null, start);
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_IDLE, "555");
        Intent shown = shadowOf(app).getNextStartedActivity();
        // The duplicate IDLE must not start a second screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(CallAssisActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("555", shown.getStringExtra("number"));
        // Type 1 is the answered call, since the receiver saw RINGING, then OFFHOOK, then IDLE.
        assertEquals(1, shown.getIntExtra("call_type", 0));
        assertEquals("01:05", shown.getStringExtra("call_time"));

        Activity screen = Robolectric.buildActivity(CallAssisActivity.class, shown).setup().get();
        assertEquals("Alice", text(screen, R.id.tv_name));
        assertEquals("Call Ended", text(screen, R.id.tv_call_type));
        // The shown time is the call start in HH:mm for the default locale.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(start)), text(screen, R.id.tvTime));
        assertEquals("01:05", text(screen, R.id.tvDuration));
        screen.findViewById(R.id.call_container).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555", dial.getData().toString());

        // A fresh screen for each button, built from the same intent.
        screen = Robolectric.buildActivity(CallAssisActivity.class, shown).setup().get();
        screen.findViewById(R.id.message_container).performClick();
        // Message opens an activity with the number as its address extra.
        assertEquals("555", shadowOf(screen).getNextStartedActivity().getStringExtra("address"));

        screen = Robolectric.buildActivity(CallAssisActivity.class, shown).setup().get();
        screen.findViewById(R.id.bt_setting_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertFalse(DataUtils.getInstance(app).getBoolean("is_call_assist", true));
        // With is_call_assist off, a later missed call starts nothing.
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_RINGING, "555");
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missedAndOutgoingCalls() {
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_RINGING, "777");
        // Ringing then idle with no OFFHOOK counts as missed, and a missed call has no duration
        // row.
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        Intent missed = shadowOf(app).getNextStartedActivity();
        assertEquals("777", missed.getStringExtra("number"));
        assertEquals(3, missed.getIntExtra("call_type", 0));
        Activity screen = Robolectric.buildActivity(CallAssisActivity.class, missed).setup().get();
        assertEquals("Missed Call", text(screen, R.id.tv_call_type));
        assertEquals(View.GONE, screen.findViewById(R.id.tvDuration_container).getVisibility());

        // An outgoing number comes from the new-outgoing-call broadcast before OFFHOOK; of the
        // phone-state broadcasts, only the last IDLE carries it.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "123"));
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_IDLE, "123");
        Intent outgoing = shadowOf(app).getNextStartedActivity();
        assertEquals("123", outgoing.getStringExtra("number"));
        assertEquals(2, outgoing.getIntExtra("call_type", 0));

        // A withheld caller is not reported as the one before.
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_RINGING, null);
        CallScreenTest.phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(shadowOf(app).getNextStartedActivity().getStringExtra("number"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
