/*
 * Drives the call-screen overlay through PhoneStateReceiver broadcasts. A RINGING broadcast starts
 * CallScreenService, which adds a CallScreenView to its window manager, and OFFHOOK stops it. The
 * overlay looks the caller up through the Contacts provider and prefers the caller's own video,
 * saved under the contact id, to the global one. Accept and Decline try the telecom call first,
 * then the ringing notification's actions seen by NotificationService, then AcceptCallActivity.
 * setUp turns on the three conditions the overlay needs, and the last test turns them off one at a
 * time.
 */
package dorritra.callscreen;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnozo.flashalert.TestSupport;
import com.zalnozo.flashalert.service.NotificationService;
import com.zalnozo.flashnotification.R;

import dorritra.callscreen.activities.AcceptCallActivity;
import dorritra.callscreen.customview.CallScreenView;
import dorritra.callscreen.receiver.PhoneStateReceiver;
import dorritra.callscreen.service.CallScreenService;
import dorritra.callscreen.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ringing call shows CallScreenView over everything with the caller and the theme video;
 * Accept and Decline take the first way that works; the overlay goes when the call is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Resets the receiver's static last state so the RINGING here is seen as a new call.
        resetReceiver();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        DataUtils.getInstance(app).setBoolean("is_call_screen", true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void overlayShowsCallerAndThemeAndGoesWhenAnswered() throws Exception {
        File contactVideo = File.createTempFile("contact", ".mp4");
        File globalVideo = File.createTempFile("global", ".mp4");
        // The video saved under 42, Alice's contact id, wins over the global video_path.
        DataUtils.getInstance(app).setString("42", contactVideo.getPath());
        DataUtils.getInstance(app).setString("video_path", globalVideo.getPath());

        phone(TelephonyManager.EXTRA_STATE_RINGING, "555");
        ServiceController<CallScreenService> service = startedOverlay();
        CallScreenView view = overlay(service);
        assertEquals("Alice", ((TextView) view.findViewById(R.id.tv_name_1st)).getText().toString());
        assertEquals(contactVideo.getPath(), shadowOf((android.widget.VideoView) view.findViewById(R.id.video_view)).getVideoURIString());
        // Drawn above other apps as an application overlay window.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) view.getLayoutParams()).type);

        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // OFFHOOK stops the service, and destroying it must take the view out of the window
        // manager.
        assertEquals(CallScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(views(service).isEmpty());

        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // 777 is no contact, so the name row shows the number and the global video is used.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "777");
        view = overlay(startedOverlay());
        assertEquals("777", ((TextView) view.findViewById(R.id.tv_name_1st)).getText().toString());
        assertEquals(globalVideo.getPath(), shadowOf((android.widget.VideoView) view.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void acceptAndDeclineTakeTheFirstWayThatWorks() throws Exception {
        phone(TelephonyManager.EXTRA_STATE_RINGING, "555");
        CallScreenView view = overlay(startedOverlay());
        NotificationService listener = Robolectric.setupService(NotificationService.class);
        // A ringing call notification from the dialer, with Answer and Decline actions that start
        // activities with those action strings.
        Notification ringing = new Notification.Builder(app, "calls").setCategory(Notification.CATEGORY_CALL)
                .addAction(0, "Answer", activity("answer")).addAction(0, "Decline", activity("decline")).build();
        StatusBarNotification sbn = new StatusBarNotification("com.android.dialer", "com.android.dialer", 1, null,
                1000, 0, ringing, Process.myUserHandle(), null, 0);
        listener.onNotificationPosted(sbn);

        // With ANSWER_PHONE_CALLS granted, accept goes through TelecomManager and starts no
        // activity; the log line is the proof.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        view.findViewById(R.id.iv_accept_container).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CallScreenService");
        assertEquals("TelecomManager acceptRingingCall", logs.get(logs.size() - 1).msg);

        // Without the permission, the notification's own actions are fired.
        shadowOf(app).denyPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        view.findViewById(R.id.iv_accept_container).performClick();
        assertEquals("answer", shadowOf(app).getNextStartedActivity().getAction());
        view.findViewById(R.id.iv_decline_container).performClick();
        assertEquals("decline", shadowOf(app).getNextStartedActivity().getAction());

        // Once the notification is gone, accept falls back to AcceptCallActivity.
        listener.onNotificationRemoved(sbn);
        view.findViewById(R.id.iv_accept_container).performClick();
        assertEquals(AcceptCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noOverlayWhenOffNotAllowedOrThePhoneApp() {
        // Each ringing broadcast here has one condition off in turn: the switch, the overlay
        // permission, and this app being the default dialer. The previous condition is turned back
        // on first, so none of these broadcasts may start the service.
        DataUtils.getInstance(app).setBoolean("is_call_screen", false);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "555");
        DataUtils.getInstance(app).setBoolean("is_call_screen", true);
        ShadowSettings.setCanDrawOverlays(false);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "555");
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        phone(TelephonyManager.EXTRA_STATE_RINGING, "555");
        assertNull(shadowOf(app).getNextStartedService());
    }

    private PendingIntent activity(String action) {
        // An immutable activity intent whose action is the given string, so firing it shows up as
        // a started activity with that action.
        return PendingIntent.getActivity(app, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Takes the service intent the receiver started and checks its target, then creates the
     * service and delivers that intent with flags 0 and start id 1.
     */
    private ServiceController<CallScreenService> startedOverlay() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallScreenService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(CallScreenService.class, started).create().startCommand(0, 1);
    }

    private static CallScreenView overlay(ServiceController<CallScreenService> service) {
        // Idles the main looper so work posted while starting adds the view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (CallScreenView) views(service).get(0);
    }

    /**
     * Views added through the service's window manager, read from Robolectric's window-manager
     * shadow.
     */
    private static List<View> views(ServiceController<CallScreenService> service) {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.get().getWindowManager())).getViews();
    }

    public static void resetReceiver() throws Exception {
        Field last = PhoneStateReceiver.class.getDeclaredField("lastState");
        last.setAccessible(true);
        // IDLE, so the next broadcast with another state is treated as a change.
        last.set(null, TelephonyManager.EXTRA_STATE_IDLE);
    }

    public static void phone(String state, String number) {
        // The number extra is put only when given, to match the numberless copies a device may
        // also deliver; the looper is idled so the receiver has run when this returns.
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        RuntimeEnvironment.getApplication().sendBroadcast(number == null ? intent : intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The contacts provider's phone lookup: 555 is Alice, contact 42.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers only phone-lookup filter queries, whose last path segment is the number; any
            // other query gets null.
            if (!uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID});
            // Unknown numbers get an empty cursor, which is the lookup's not-found result.
            if ("555".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Alice", 42});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
