/*
 * Drives PhoneCallService and OngoingCallActivity with a real android.telecom.Call built by
 * reflection. Its InCallAdapter wraps a dynamic proxy that records every request to Telecom in the
 * telecom list. ring builds the call and the service and adds the call, openScreen builds the
 * activity from the intent the service started, and changeState pushes Telecom state changes to
 * the screen's callbacks. CallManager.sCall is static, so setUp clears it, and the is_call_screen
 * flag decides whether an added call opens the screen.
 */
package dorritra.callscreen.phonecall;

import android.app.role.RoleManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallAdapter;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;
import android.telecom.Phone;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.internal.telecom.IInCallAdapter;
import com.zalnozo.flashalert.TestSupport;
import com.zalnozo.flashnotification.R;

import dorritra.callscreen.activities.MainActivityColor;
import dorritra.callscreen.phonecall.service.PhoneCallService;
import dorritra.callscreen.phonecall.ui.DialerActivity;
import dorritra.callscreen.phonecall.ui.OngoingCallActivity;
import dorritra.callscreen.phonecall.util.CallManager;
import dorritra.callscreen.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * PhoneCallService opens OngoingCallActivity for an added call, and the screen's buttons
 * reach the call (whose requests to Telecom are logged in {@link #telecom}) or the system.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallScreenTest {
    /**
     * The tints the toggle buttons take with SRC_ATOP: ACCENT when on, WHITE when off.
     */
    private static final int ACCENT = 0xFFFF8F00;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Each entry is the adapter method's name plus its second argument when there is one, since
     * the first argument is the call id. For example, answerCall with video state 0 is logged as
     * "answerCall 0", and disconnectCall as "disconnectCall".
     */
    private final List<String> telecom = new ArrayList<>();
    private Call call;
    private PhoneCallService service;
    private OngoingCallActivity activity;
    private DataUtils data;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The static call reference would otherwise still hold the previous test's call.
        CallManager.sCall = null;
        data = DataUtils.getInstance(RuntimeEnvironment.getApplication());
        // The screen is on by default; tests that need it off set the flag themselves.
        data.setBoolean("is_call_screen", true);
    }

    @Test
    public void addedCallOpensScreenWithCallerThatFollowsTheCallUntilItEnds() throws Exception {
        // A real file as the theme makes the screen play this path; with no stored path it falls
        // back to the packaged default_theme resource.
        File theme = File.createTempFile("theme", ".mp4");
        theme.deleteOnExit();
        data.setString("video_path", theme.getPath());
        // With the flag off, the added call starts no activity. Adding the same call again after
        // turning the flag on opens the screen.
        data.setBoolean("is_call_screen", false);
        ring();
        assertNull(shadowOf(service).getNextStartedActivity());
        data.setBoolean("is_call_screen", true);
        service.onCallAdded(call);

        openScreen();
        assertEquals("5551234", text(R.id.text_caller));
        assertEquals("Incoming call", text(R.id.text_status));
        assertEquals(theme.getPath(), videoUri());
        click(R.id.answer_btn);
        assertEquals(Arrays.asList("answerCall 0"), telecom);

        changeState(Call.STATE_ACTIVE);
        assertEquals("In call", text(R.id.text_status));
        assertEquals(View.GONE, activity.findViewById(R.id.answer_btn_container).getVisibility());
        // Advancing the main looper by 65.5 s shows "01:05": minutes and seconds, with the half
        // second dropped.
        ShadowLooper.idleMainLooper(65500, TimeUnit.MILLISECONDS);
        assertEquals("01:05", text(R.id.text_stopwatch));
        click(R.id.reject_btn);
        // Index 1, because answerCall is already the first request in the log.
        assertEquals("disconnectCall", telecom.get(1));

        changeState(Call.STATE_DISCONNECTED);
        // A disconnected call finishes the screen, and removing the call from the service clears
        // CallManager.sCall.
        assertTrue(activity.isFinishing());
        service.onCallRemoved(call);
        assertNull(CallManager.sCall);
    }

    @Test
    public void togglesFollowTheirStateAndKeypadSendsTones() {
        ring();
        openScreen();
        assertEquals("android.resource://com.zalnozo.flashnotification/" + R.raw.default_theme,
                videoUri());
        ImageView hold = activity.findViewById(R.id.button_hold);
        click(R.id.button_hold);
        // Each hold click sends a request and flips the look. A later HOLDING state from Telecom
        // turns the look on without sending anything, so the log holds only two entries.
        assertLook(hold, true);
        click(R.id.button_hold);
        assertLook(hold, false);
        changeState(Call.STATE_HOLDING);
        assertLook(hold, true);
        assertEquals(Arrays.asList("holdCall", "unholdCall"), telecom);

        click(R.id.button_mute);
        assertLook(activity.findViewById(R.id.button_mute), true);
        assertTrue(service.getCallAudioState().isMuted());
        click(R.id.button_speaker);
        assertLook(activity.findViewById(R.id.button_speaker), true);
        assertEquals(CallAudioState.ROUTE_SPEAKER, service.getCallAudioState().getRoute());
        // Second clicks turn mute off and move the route from speaker back to wired-or-earpiece.
        click(R.id.button_mute);
        click(R.id.button_speaker);
        assertLook(activity.findViewById(R.id.button_speaker), false);
        assertFalse(service.getCallAudioState().isMuted());
        assertEquals(CallAudioState.ROUTE_WIRED_OR_EARPIECE, service.getCallAudioState().getRoute());

        telecom.clear();
        click(R.id.button_keypad);
        // The first child of dialer_fragment is the key grid: child 0 is "1" and child 11 is "#".
        // Each key press sends a tone start immediately followed by a stop.
        ViewGroup keys = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.dialer_fragment)).getChildAt(0);
        assertTrue(keys.isShown());
        keys.getChildAt(0).performClick();
        keys.getChildAt(11).performClick();
        assertEquals(Arrays.asList("playDtmfTone 1", "stopDtmfTone", "playDtmfTone #", "stopDtmfTone"), telecom);
        click(R.id.button_keypad);
        assertFalse(keys.isShown());

        click(R.id.button_add_call);
        // Add call opens the system dialer with ACTION_DIAL instead of placing a call itself.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void timedRejectAndAnswerRunAfterCountdownUnlessCancelled() {
        ring();
        openScreen();
        View timerOverlay = activity.findViewById(R.id.overlay_action_timer);
        // A long press on reject opens the options overlay; choosing the timer closes it and
        // starts a 5000 ms countdown.
        activity.findViewById(R.id.reject_btn).performLongClick();
        assertTrue(activity.findViewById(R.id.overlay_reject_call_options).isShown());
        click(R.id.button_floating_reject_call_timer);
        assertFalse(activity.findViewById(R.id.overlay_reject_call_options).isShown());
        assertEquals("Declining in", text(R.id.text_timer_indicator));
        ShadowCountDownTimer timer = actionTimer();
        assertEquals(5000, timer.getMillisInFuture());
        // With 3999 ms left the display reads "4", not "3".
        timer.invokeTick(3999);
        assertEquals("4", text(R.id.text_action_time_left));
        click(R.id.button_cancel_timer);
        // Cancelling stops the timer and hides the overlay before any request reaches Telecom,
        // which keeps the log empty until the answer timer.
        assertTrue(timer.isCancelled());
        assertFalse(timerOverlay.isShown());

        activity.findViewById(R.id.answer_btn).performLongClick();
        click(R.id.button_floating_answer_call_timer);
        assertEquals("Answering in", text(R.id.text_timer_indicator));
        assertTrue(timerOverlay.isShown());
        // Finishing the answer countdown answers the call and hides the overlay; the final log
        // also includes the reject from the next countdown.
        actionTimer().invokeFinish();
        assertFalse(timerOverlay.isShown());

        activity.findViewById(R.id.reject_btn).performLongClick();
        click(R.id.button_floating_reject_call_timer);
        actionTimer().invokeFinish();
        assertEquals(Arrays.asList("answerCall 0", "rejectCall false"), telecom);
    }

    @Test
    public void smsReplyGoesToCallerThenRejects() {
        ring();
        openScreen();
        View smsOverlay = activity.findViewById(R.id.overlay_send_sms);
        activity.findViewById(R.id.reject_btn).performLongClick();
        click(R.id.button_floating_send_sms);
        assertTrue(smsOverlay.isShown());
        click(R.id.button_send_sms);
        // Sending an empty message does nothing: no SMS, no rejection, and the overlay stays open.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertTrue(telecom.isEmpty());
        assertTrue(smsOverlay.isShown());
        click(R.id.button_cancel_sms);
        assertFalse(smsOverlay.isShown());

        activity.findViewById(R.id.reject_btn).performLongClick();
        click(R.id.button_floating_send_sms);
        ((TextView) activity.findViewById(R.id.edit_sms)).setText("Busy, call you later");
        click(R.id.button_send_sms);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The SMS goes to the number in the call's handle, and the call is then rejected with
        // rejectCall's second argument false.
        assertEquals("5551234", sms.getDestinationAddress());
        assertEquals("Busy, call you later", sms.getText());
        assertEquals(Arrays.asList("rejectCall false"), telecom);
        assertFalse(smsOverlay.isShown());
    }

    @Test
    public void callScreenSwitchAsksForPhoneRoleWhichDialerAndServiceQualifyFor() {
        data.setBoolean("is_call_screen", false);
        MainActivityColor color = Robolectric.buildActivity(MainActivityColor.class).setup().get();
        // With the flag off, the switch asks for the dialer role through startActivityForResult
        // instead of simply setting the flag.
        color.findViewById(R.id.sw_call_screen).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(color).getNextStartedActivityForResult();
        assertTrue(forResult.requestCode >= 0);
        Intent request = forResult.intent;
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.getAction());
        assertEquals(RoleManager.ROLE_DIALER, request.getStringExtra(Intent.EXTRA_ROLE_NAME));

        // These manifest checks cover what the dialer role requires: an activity that handles
        // ACTION_DIAL with and without a tel: URI, and an InCallService protected by
        // BIND_INCALL_SERVICE that declares its in-call UI.
        PackageManager pm = color.getPackageManager();
        for (Intent dial : new Intent[]{new Intent(Intent.ACTION_DIAL), new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5551234"))}) {
            assertEquals(DialerActivity.class.getName(), pm.resolveActivity(dial, 0).activityInfo.name);
        }
        ResolveInfo inCall = pm.queryIntentServices(new Intent(InCallService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        assertEquals(PhoneCallService.class.getName(), inCall.serviceInfo.name);
        assertEquals("android.permission.BIND_INCALL_SERVICE", inCall.serviceInfo.permission);
        assertTrue(inCall.serviceInfo.metaData.getBoolean(TelecomManager.METADATA_IN_CALL_SERVICE_UI));

        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5551234"))).setup().get();
        // The call button hands the number from the dialer intent to TelecomManager as a tel:
        // address.
        dialer.findViewById(R.id.button_call).performClick();
        TelecomManager telecomManager = dialer.getSystemService(TelecomManager.class);
        assertEquals(Uri.parse("tel:5551234"), shadowOf(telecomManager).getLastOutgoingCall().address);
    }

    /**
     * A ringing call from 5551234, added to the in-call service as Telecom adds it.
     */
    private void ring() {
        // The proxy returns null for every method, so it only suits the adapter's void methods.
        IInCallAdapter adapter = (IInCallAdapter) Proxy.newProxyInstance(IInCallAdapter.class.getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                    telecom.add(method.getName() + (args.length > 1 ? " " + args[1] : ""));
                    return null;
                });
        // Builds the call through its hidden constructor: no Phone, call id "1", the logging
        // adapter and the package name "test".
        call = ReflectionHelpers.callConstructor(Call.class, from(Phone.class, null), from(String.class, "1"),
                from(InCallAdapter.class, new InCallAdapter(adapter)), from(String.class, "test"), from(int.class, 35));
        shadowOf(call).setState(Call.STATE_RINGING);
        // The screen reads the caller's number from the details' handle, so both the state and the
        // details have to be set before the call is added.
        shadowOf(call).setDetails(Call.Details.createFromParcelableCall(new ParcelableCall.ParcelableCallBuilder()
                .setId("1").setState(Call.STATE_RINGING).setHandle(Uri.parse("tel:5551234"))
                .setChildCallIds(Collections.emptyList()).setConferenceableCallIds(Collections.emptyList()).createParcelableCall()));
        // setupService creates the service, and onCallAdded starts the screen if the flag allows
        // it.
        service = Robolectric.setupService(PhoneCallService.class);
        service.onCallAdded(call);
    }

    private void openScreen() {
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(OngoingCallActivity.class.getName(), started.getComponent().getClassName());
        // Built from the exact intent the service started, so any extras the service put on it
        // reach the screen.
        activity = Robolectric.buildActivity(OngoingCallActivity.class, started).setup().get();
    }

    private void changeState(int state) {
        // setState changes what getState returns and triggerStateChanged notifies the registered
        // callbacks; the screen needs both to react.
        shadowOf(call).setState(state);
        shadowOf(call).triggerStateChanged(state);
    }

    /**
     * The bound click handlers ignore a second click until the main looper has run once more.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String videoUri() {
        return shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoURIString();
    }

    private ShadowCountDownTimer actionTimer() {
        // Reads the private field mActionTimer, so it returns the timer most recently started;
        // renaming the field breaks these tests.
        return shadowOf((CountDownTimer) ReflectionHelpers.getField(activity, "mActionTimer"));
    }

    /**
     * On means the button is activated and tinted ACCENT; off means not activated and tinted
     * WHITE.
     */
    private static void assertLook(ImageView button, boolean on) {
        assertEquals(on, button.isActivated());
        assertEquals(new PorterDuffColorFilter(on ? ACCENT : WHITE, PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
    }
}
